#!/usr/bin/env python3
"""Maven's generate-sources step (run from the project folder): unpacks the AARs' classes into target/classes
(for javac and the tests) and target/aar-classes (for kotlinc),
links the resources with Debian's aapt into R and target/app.ap_, writes the view binding classes from the
layouts, and tells Robolectric where the resource package, manifest and assets are."""
import glob, os, subprocess, zipfile
import xml.etree.ElementTree as ET

TARGET = os.path.abspath('target')
GEN = f'{TARGET}/generated-sources'
PACKAGE = 'com.cydavo.car'
ANDROID = '{http://schemas.android.com/apk/res/android}'


def libraries():
    res, packages = [], []
    for file in sorted(glob.glob(f'{TARGET}/aar/*.aar')):
        aar = file[:-4]
        zipfile.ZipFile(file).extractall(aar)
        if os.path.exists(f'{aar}/AndroidManifest.xml'):
            package = ET.parse(f'{aar}/AndroidManifest.xml').getroot().get('package')
            if package not in packages and package != PACKAGE:
                packages.append(package)
        if os.path.isdir(f'{aar}/res') and os.listdir(f'{aar}/res'):
            res.append(f'{aar}/res')
        for jar in [f'{aar}/classes.jar'] + glob.glob(f'{aar}/libs/*.jar'):
            if os.path.exists(jar):
                zipfile.ZipFile(jar).extractall(f'{TARGET}/classes')
                zipfile.ZipFile(jar).extractall(f'{TARGET}/aar-classes')
    return res, packages


def link(res, packages):
    os.makedirs(f'{GEN}/r', exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', f'{GEN}/r',
               '-M', 'src/main/AndroidManifest.xml', '-A', 'src/main/assets', '-S', 'src/main/res',
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', f'{TARGET}/app.ap_',
               '--extra-packages', ':'.join(packages)]
    for folder in res:
        command += ['-S', folder]
    subprocess.run(command, check=True)


def camel(name, upper=False):
    parts = name.split('_')
    name = parts[0] + ''.join(p[:1].upper() + p[1:] for p in parts[1:])
    return name[:1].upper() + name[1:] if upper else name


def view_type(tag):
    if '.' in tag:
        return tag
    return ('android.view.' if tag in ('View', 'ViewStub') else 'android.widget.') + tag


def binding(layout):
    name = os.path.basename(layout)[:-4]
    cls = camel(name, True) + 'Binding'
    root = ET.parse(layout).getroot()
    fields = []
    for element in root.iter():
        view_id = element.get(ANDROID + 'id', '')
        if not view_id.startswith('@+id/') or element.tag == 'fragment':
            continue
        view_id = view_id[5:]
        if element.tag == 'include':
            included = camel(element.get('layout')[8:], True) + 'Binding'
            fields.append(f'    val {camel(view_id)} = {included}.bind(root.findViewById(R.id.{view_id})!!)')
        else:
            fields.append(f'    val {camel(view_id)} = root.findViewById<{view_type(element.tag)}>(R.id.{view_id})!!')
    return f'''package {PACKAGE}.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import {PACKAGE}.R

class {cls} private constructor(val root: {view_type(root.tag)}) {{
{chr(10).join(fields)}

    companion object {{
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): {cls} {{
            val view = inflater.inflate(R.layout.{name}, parent, false)
            if (attachToParent) parent!!.addView(view)
            return bind(view)
        }}

        @JvmStatic
        fun bind(view: View) = {cls}(view as {view_type(root.tag)})
    }}
}}
'''


def bindings():
    folder = f'{GEN}/binding/' + PACKAGE.replace('.', '/') + '/databinding'
    os.makedirs(folder, exist_ok=True)
    for layout in glob.glob('src/main/res/layout/*.xml'):
        with open(f'{folder}/{camel(os.path.basename(layout)[:-4], True)}Binding.kt', 'w') as out:
            out.write(binding(layout))


def robolectric_config():
    folder = f'{TARGET}/test-classes/com/android/tools'
    os.makedirs(folder, exist_ok=True)
    with open(f'{folder}/test_config.properties', 'w') as out:
        out.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
                  f'android_merged_assets={os.path.abspath("src/main/assets")}\n'
                  f'android_resource_apk={TARGET}/app.ap_\n'
                  f'android_custom_package={PACKAGE}\n')


if __name__ == '__main__':
    link(*libraries())
    bindings()
    robolectric_config()
