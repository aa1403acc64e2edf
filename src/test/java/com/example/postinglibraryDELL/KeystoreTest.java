/*
 * Checks that NotificationHTTPManager stores an encrypted secret under an alias in the app's files
 * directory and reads it back. The keystore provider is installed first because the manager needs
 * it to create and use keys.
 */
package com.example.postinglibraryDELL;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

import stubs.AndroidKeyStoreProvider;
import testsupport.SandboxRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Encrypting and decrypting a secret, with the device keystore's stand-in registered as a device would have it.
 */
@RunWith(SandboxRunner.class)
public class KeystoreTest {

    @Test
    public void secretComesBackFromTheKeystore() throws Exception {
        // Added before the manager is built so keystore lookups by name find it.
        Security.addProvider(new AndroidKeyStoreProvider());
        Context context = RuntimeEnvironment.getApplication();
        NotificationHTTPManager manager = new NotificationHTTPManager(context);

        manager.encrypt("client-secret-42", "pushSecret");

        // The alias is used as the file name in getFilesDir().
        byte[] stored = Files.readAllBytes(new File(context.getFilesDir(), "pushSecret").toPath());
        // The plain secret must not appear in the stored bytes.
        assertFalse(new String(stored, "UTF-8").contains("client-secret-42"));
        assertEquals("client-secret-42", manager.decrpyt("pushSecret"));
        // An alias with no stored file decrypts to an empty string rather than throwing.
        assertEquals("", manager.decrpyt("noSuchAlias"));
    }
}
