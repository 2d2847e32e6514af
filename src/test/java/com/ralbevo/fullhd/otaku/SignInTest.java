/*
 * Signs in through LoginActivity's own views and checks what AccessChecker then reports; signIn is
 * also the sign-in step other tests reuse. A refused attempt must store nothing and leave the
 * screen open. An accepted one must finish the screen and store the server's answer, which
 * MainActivity, started later, still sees.
 */
package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in (LoginActivity against the server replacement) and sign-out (the drawer's Logout entry). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {
    /** Signs in as the app does, through the sign-in screen's views; answers it once the server answered. */
    static LoginActivity signIn(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.emailInput.setText(email);
        login.passwordInput.setText(password);
        // Cleared so the wait below ends only on a toast raised by this click.
        ShadowToast.reset();
        login.findViewById(R.id.login_button).performClick();
        // Refused and accepted sign-ins both end in a toast, so the toast marks the server's
        // answer.
        Online.waitFor(() -> ShadowToast.getLatestToast() != null);
        return login;
    }

    @Test
    public void wrongPasswordIsRefusedWithMessageAndRightOneIsStored() throws Exception {
        LoginActivity refused = signIn("aiko@example.com", "cherry");
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        assertFalse(AccessChecker.isLoggedIn(refused));
        assertEquals("", AccessChecker.getEmail(refused));

        LoginActivity login = signIn("aiko@example.com", "sakura");
        assertTrue(login.isFinishing());
        assertTrue(AccessChecker.isLoggedIn(login));
        assertEquals(1, AccessChecker.getUserId(login));
        assertEquals("Aiko Tanaka", AccessChecker.getName(login));
        // The server draws a random token for each user every time it starts, so only the token's
        // presence can be checked.
        assertFalse(AccessChecker.getUserToken().isEmpty());
    }

    @Test
    public void logoutEntrySignsOutSoPostingAsksToSignInAgain() throws Exception {
        signIn("ren@example.com", "kitsune");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AccessChecker.canPost(main));
        // Nothing has been started yet, so the screen checked below can only come from the logout.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.drawer.setSelection(9L, true);
        assertFalse(AccessChecker.canPost(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
