/*
 * Signs a user in by checking the typed email and password locally, then sending them with an API
 * key through ApiService and handling the asynchronous reply. On success it stores the returned
 * user id, token, license key and profile through CredentialsManager and gives the token and key
 * to ApiService. It then opens SubscriptionActivity with the user id and closes itself. On a
 * rejected or failed call it turns the HTTP code or server text into a toast and leaves the form
 * usable for another try.
 */
package com.velmeza.tradelinkea

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.api.LoginRequest
import com.velmeza.tradelinkea.api.LoginResponse
import com.velmeza.tradelinkea.databinding.ActivityLoginBinding
import com.velmeza.tradelinkea.utils.CredentialsManager
import java.net.HttpURLConnection
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener is registered, so the click handler and the callbacks
     * can use it without checks.
     */
    private lateinit var binding: ActivityLoginBinding
    private lateinit var apiService: ApiService
    private lateinit var credentialsManager: CredentialsManager

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val apiKey = "YOUR_API_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Created before the login button gets its listener, so a click always finds a ready
        // service.
        apiService = ApiService.create(this, true)
        credentialsManager = CredentialsManager(this)

        binding.progressBar.visibility = View.GONE

        binding.loginButton.setOnClickListener { loginUser() }

        binding.registerLink.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
            // Finishing removes the login screen from the back stack, so Back from registration
            // does not return here.
            finish()
        }

        binding.forgotPasswordLink.setOnClickListener {
            Toast.makeText(this, "Forgot password functionality coming soon", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loginUser() {
        val email = binding.emailInput.text.toString().trim()
        // Trimming also strips spaces at the ends of the password before it is sent.
        val password = binding.passwordInput.text.toString().trim()

        // Checks stop at the first failing field; each one sets an inline error and returns before
        // any network call.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailInput.error = "Valid email is required"
            return
        }

        if (password.isEmpty()) {
            binding.passwordInput.error = "Password is required"
            return
        }

        // Disable button and show progress
        binding.loginButton.isEnabled = false
        // With the button disabled, a double tap cannot send a second request while this one is
        // pending; both callbacks below enable it again.
        binding.progressBar.visibility = View.VISIBLE

        // Create LoginRequest with email, password, and API key
        val loginRequest = LoginRequest(email, password, apiKey)
        Log.d("LoginRequest", "Sending request")

        // enqueue runs the call in the background, and on Android Retrofit delivers onResponse and
        // onFailure on the main thread, which is why the views are touched directly there.
        apiService.loginUser(loginRequest).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // Hide progress and re-enable button
                binding.progressBar.visibility = View.GONE
                binding.loginButton.isEnabled = true

                // Log details for debugging
                Log.d("LoginResponse", "HTTP Code: ${response.code()}")
                Log.d("LoginResponse", "Raw Response: ${response.raw()}")
                val loginResponse = response.body()
                Log.d("LoginResponse", "Parsed Body: $loginResponse")

                // Handle success
                if (response.isSuccessful && loginResponse != null && loginResponse.success) {
                    val userId = loginResponse.userId
                    val token = loginResponse.token
                    val user = loginResponse.user
                    val licenseKey = loginResponse.licenseKey

                    // Without a user id nothing is saved and the screen stays open, even though
                    // the server reported success.
                    if (userId != null) {
                        // Save user ID
                        credentialsManager.saveUserId(userId.toString())
                        // Save token if present
                        token?.let {
                            credentialsManager.saveAuthToken(it)
                            // Saved for later launches and also handed to ApiService right away.
                            ApiService.setAuthToken(it)
                        }
                        // Save license key if present
                        licenseKey?.let {
                            credentialsManager.saveLicenseKey(it)
                            ApiService.setLicenseKey(it)
                        }
                        // Save user name and email
                        user?.let {
                            credentialsManager.saveUserName(it.name)
                            credentialsManager.saveUserEmail(it.email)
                        }

                        // Navigate to SubscriptionActivity
                        val intent = Intent(this@LoginActivity, SubscriptionActivity::class.java)
                        // Passed in the type the server returned, while the saved copy above is
                        // its string form.
                        intent.putExtra("userId", userId)
                        startActivity(intent)
                        finish()
                    } else {
                        Log.e("LoginError", "User ID is null despite success")
                        Toast.makeText(
                            this@LoginActivity,
                            "Login succeeded but user ID is missing",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // Handle error
                    val errorMessage = when {
                        // Order matters: 401 and 404 get fixed messages even when the body has
                        // error text. Otherwise the parsed error wins, then the raw error body,
                        // then a generic text; a 500 with an error body, for example, shows that
                        // body.
                        response.code() == HttpURLConnection.HTTP_UNAUTHORIZED -> "Invalid email or password. Please try again."
                        response.code() == HttpURLConnection.HTTP_NOT_FOUND -> "Account not found. Please check your email or register."
                        loginResponse?.error != null -> loginResponse.error
                        // string() consumes the error body, so it is read only here.
                        response.errorBody() != null -> response.errorBody()!!.string()
                        else -> "Login failed"
                    }
                    Log.e("LoginError", "Error: $errorMessage, Code: ${response.code()}")
                    Toast.makeText(this@LoginActivity, errorMessage, Toast.LENGTH_LONG).show()

                    // Highlight fields for specific errors
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        binding.emailInput.error = "Check your credentials"
                        binding.passwordInput.error = "Check your credentials"
                        binding.emailInput.requestFocus()
                    }
                }
            }

            // Called when no HTTP reply arrived, such as on lost connection or timeout; the form
            // is re-enabled so the user can retry.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                // Hide progress and re-enable button
                binding.progressBar.visibility = View.GONE
                binding.loginButton.isEnabled = true
                // Log and show network error
                Log.e("LoginError", "Network failure: ${t.message}", t)
                Toast.makeText(this@LoginActivity, "Network error: ${t.message}", Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the single worker thread so it does not outlive the activity.
        executor.shutdown()
    }
}
