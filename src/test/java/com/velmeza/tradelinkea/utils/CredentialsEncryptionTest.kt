/*
 * Checks that CredentialsManager writes the auth token to its encrypted store, not to the
 * credentials_fallback preferences, when a provider named AndroidKeyStore is registered.
 * InMemoryKeyStore installs that provider with a KeyStore and an AES KeyGenerator that share one
 * key map, so a key generated under an alias can later be read back through the KeyStore. The
 * provider is removed after each test so that later tests see no keystore.
 */
package com.velmeza.tradelinkea.utils

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Where a keystore exists, CredentialsManager keeps the session in its encrypted store. */
@RunWith(RobolectricTestRunner::class)
class CredentialsEncryptionTest {

    /**
     * Removing the provider by name undoes install, which would otherwise stay registered for the
     * whole JVM and keep its keys through install's early return.
     */
    @After
    fun removeKeyStore() { Security.removeProvider("AndroidKeyStore") }

    @Test
    fun sessionGoesToTheEncryptedStoreWhenTheKeystoreExists() {
        InMemoryKeyStore.install()
        val app = RuntimeEnvironment.getApplication()

        // A second CredentialsManager reads the token, so the value has to come back from storage.
        CredentialsManager(app).saveAuthToken("token-123")

        assertEquals("token-123", CredentialsManager(app).getAuthToken())
        // The fallback preferences must not hold the key, which shows the encrypted store took the
        // write.
        assertFalse(app.getSharedPreferences("credentials_fallback", Context.MODE_PRIVATE).contains("auth_token"))
    }

    /**
     * Robolectric has no AndroidKeyStore: an in-memory JCA provider of that name with the KeyStore
     * and AES KeyGenerator that MasterKey and Tink ask for; the JDK does the cipher work.
     */
    private object InMemoryKeyStore {
        /**
         * The only key storage: AesSpi puts each generated key here under its alias, and StoreSpi
         * serves lookups from here. LinkedHashMap keeps aliases in insertion order for
         * engineAliases, and the synchronized wrapper guards each single call.
         */
        val keys: MutableMap<String, Key> = Collections.synchronizedMap(LinkedHashMap())

        fun install() {
            // A repeated install keeps the provider that is already registered.
            if (Security.getProvider("AndroidKeyStore") != null) return
            Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "in-memory keystore for tests") {
                init {
                    // newInstance is overridden to return the SPI directly, so Provider.Service
                    // does not have to find and create the class by name.
                    putService(object : Service(this, "KeyStore", "AndroidKeyStore", StoreSpi::class.java.name, null, null) {
                        override fun newInstance(p: Any?): Any = StoreSpi()
                    })
                    putService(object : Service(this, "KeyGenerator", "AES", AesSpi::class.java.name, null, null) {
                        override fun newInstance(p: Any?): Any = AesSpi()
                    })
                }
            })
        }

        class StoreSpi : KeyStoreSpi() {
            /**
             * The password is ignored, and an unknown alias gives null, as KeyStore expects for a
             * missing entry.
             */
            override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
            override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String): Certificate? = null
            /**
             * No creation time is stored, so the current time is returned.
             */
            override fun engineGetCreationDate(alias: String): Date = Date()
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
                keys[alias] = key
            }
            /**
             * Only Key objects are stored; raw key bytes and certificate entries throw
             * UnsupportedOperationException.
             */
            override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
                throw UnsupportedOperationException()
            override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
            override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
            override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
            override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
            override fun engineSize() = keys.size
            override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: Certificate): String? = null
            /**
             * Load and store do nothing, so keys last only as long as the map and never reach a
             * file.
             */
            override fun engineStore(stream: OutputStream?, password: CharArray?) {}
            override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        }

        class AesSpi : KeyGeneratorSpi() {
            private var spec: KeyGenParameterSpec? = null
            override fun engineInit(random: SecureRandom?) {}
            override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
                // Any spec other than KeyGenParameterSpec, including null, fails this cast.
                spec = params as KeyGenParameterSpec
            }
            override fun engineInit(keysize: Int, random: SecureRandom?) {}
            /**
             * The alias and key size come from the spec, and the JDK's AES generator makes the
             * key, which is then stored under the alias so StoreSpi can return it; without a prior
             * spec init, this throws IllegalStateException.
             */
            override fun engineGenerateKey(): SecretKey {
                val s = spec ?: error("init with a KeyGenParameterSpec first")
                val key = KeyGenerator.getInstance("AES").apply { init(s.keySize) }.generateKey()
                keys[s.keystoreAlias] = key
                return key
            }
        }
    }
}
