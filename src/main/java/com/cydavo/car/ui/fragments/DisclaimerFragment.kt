/*
 * Shows an about and disclaimer screen whose underlined text items act as links. onViewCreated
 * binds the layout, underlines the four link views, writes the version label and attaches click
 * handlers. These handlers open an email chooser, a browser, or the terms and privacy screens
 * through helper extensions on the context. Arguments passed to newInstance are read back into
 * param1 and param2 in onCreate.
 */
package com.cydavo.car.ui.fragments

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentDisclaimerBinding
import com.cydavo.car.helper.showPrivacy
import com.cydavo.car.helper.showTerms

class DisclaimerFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var binding: FragmentDisclaimerBinding

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DisclaimerFragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DisclaimerFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_disclaimer, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentDisclaimerBinding.bind(view)
        underLineText()
        setUpData()
        binding.tvEmail.setOnClickListener { email() }
        binding.tvWebsite.setOnClickListener { openWebsite() }
        // The safe call on context means the terms and privacy taps do nothing while the fragment
        // is detached.
        binding.tvTermsOfUse.setOnClickListener {
            context?.showTerms()
        }
        binding.tvPrivacyPolicy.setOnClickListener {
            context?.showPrivacy()
        }
    }

    private fun setUpData() {
        // The label is the resource text followed by a fixed literal; it does not read the
        // installed package version.
        binding.tvAppVersion.text = resources.getString(R.string.app_version) + " 1.3.0"
    }

    fun email() {
        val email = "contact@app-maker.example"

        // The mailto scheme with ACTION_SENDTO limits the handlers to email apps. EXTRA_EMAIL also
        // supplies the recipient for apps that read it instead of the URI.
        val uri = Uri.parse("mailto:$email")
            .buildUpon()
            .build()
        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        // createChooser asks the user to pick a mail app on every tap instead of using a
        // remembered default.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."))
    }

    fun openWebsite() {
        val webpage = Uri.parse("http://apps.app-maker.example/")
        // ACTION_VIEW passes the web address to whichever app is registered to open it, usually
        // the default browser.
        val webIntent = Intent(Intent.ACTION_VIEW, webpage)
        startActivity(webIntent)
    }

    private fun underLineText() {
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline while keeping the paint flags the view
        // already has.
        binding.tvWebsite.paintFlags = binding.tvWebsite.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.tvEmail.paintFlags = binding.tvEmail.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.tvTermsOfUse.paintFlags = binding.tvTermsOfUse.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.tvPrivacyPolicy.paintFlags = binding.tvPrivacyPolicy.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
