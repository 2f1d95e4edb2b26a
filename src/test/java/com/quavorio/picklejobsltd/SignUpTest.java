/*
 * Checks that signing up and verifying lands on the job map, logs the new user in under the given
 * name, and leaves the server holding the same password as the account.
 */
package com.quavorio.picklejobsltd;

import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.services.UserService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SignUpTest extends AppTestCase {

    @Test
    public void j2_signUpAndVerifyOpensTheMap() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");

        assertNotNull(map);
        assertEquals("Ann Smith", UserService.getLoggedInUser().getName());
        assertEquals(server.store().user(account().username).password, account().password);
    }
}
