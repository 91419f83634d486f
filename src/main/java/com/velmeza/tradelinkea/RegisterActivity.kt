/*
 * Registers a new account. The four fields are trimmed and all are required. The screen sends a
 * RegisterRequest through ApiService and shows a progress bar with the button disabled until
 * Retrofit calls back. On success it returns to the login screen; on failure it shows the reason
 * the server gave, or a fixed message.
 */
package com.velmeza.tradelinkea

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.api.LoginResponse
import com.velmeza.tradelinkea.api.RegisterRequest
import com.velmeza.tradelinkea.databinding.ActivityRegisterBinding
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registration screen. On success it returns to LoginActivity, where the new account signs in.
 */
class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding
    private lateinit var apiService: ApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        apiService = ApiService.create(this, true)

        // The progress bar starts hidden and is only shown while a request is in flight.
        binding.progressBar.visibility = View.GONE

        binding.registerButton.setOnClickListener { registerUser() }

        binding.loginLink.setOnClickListener { backToLogin() }
    }

    private fun registerUser() {
        val name = binding.nameInput.text.toString().trim()
        val email = binding.emailInput.text.toString().trim()
        // The password is trimmed too, so leading or trailing spaces never become part of it.
        val password = binding.passwordInput.text.toString().trim()
        val mentorId = binding.mentorIdInput.text.toString().trim()

        // For example, a blank mentor id stops here with a toast, and no request is sent.
        if (name.isEmpty() || email.isEmpty() || password.isEmpty() || mentorId.isEmpty()) {
            Toast.makeText(this, R.string.all_fields_required, Toast.LENGTH_SHORT).show()
            return
        }

        // The button stays disabled while the request is in flight.
        binding.registerButton.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE

        // enqueue is asynchronous. On Android, Retrofit delivers the callbacks on the main thread,
        // so they update binding directly.
        apiService.registerUser(RegisterRequest(name, email, password, mentorId))
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // Both callbacks restore the button and hide progress first, so every outcome
                    // allows another attempt.
                    binding.progressBar.visibility = View.GONE
                    binding.registerButton.isEnabled = true

                    val body = response.body()
                    // A 2xx status, a parsed body and a true success flag are all needed. An HTTP
                    // 200 whose body has success false goes to the else branch.
                    if (response.isSuccessful && body != null && body.success) {
                        Toast.makeText(this@RegisterActivity, "Registration successful. Please log in.", Toast.LENGTH_LONG).show()
                        backToLogin()
                    } else {
                        // The server explains a refusal in the "error" field of its JSON body.
                        val errorMessage = body?.error
                            ?: response.errorBody()?.string()?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() }
                                ?.takeIf { it.isNotEmpty() }
                            ?: "Registration failed"
                        // errorMessage takes the first of these that exists: body.error, then a
                        // non-empty "error" field parsed from the error body, then "Registration
                        // failed". A 409 whose body is {"error":"Email taken"} therefore shows
                        // "Email taken".
                        Log.e("RegisterError", "Error: $errorMessage, Code: ${response.code()}")
                        Toast.makeText(this@RegisterActivity, errorMessage, Toast.LENGTH_LONG).show()
                    }
                }

                // Reached when no HTTP response arrives at all, such as when there is no
                // connection or the request times out.
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    binding.progressBar.visibility = View.GONE
                    binding.registerButton.isEnabled = true
                    Log.e("RegisterError", "Network failure: ${t.message}", t)
                    Toast.makeText(this@RegisterActivity, "Network error: ${t.message}", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Finishing this screen keeps it off the back stack after the login screen opens.
     */
    private fun backToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
