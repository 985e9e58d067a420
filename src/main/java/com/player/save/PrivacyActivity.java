/*
 * Full-screen consent screen. The privacy and terms buttons open URLs from string resources in an
 * external viewer. The continue button shows a dialog that repeats those links and offers deny or
 * proceed. Proceed stores pref "p" as "1" and starts MainActivity, while deny simply closes the
 * screen; both paths dismiss the dialog and finish the activity.
 */
package com.player.save;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import utils.Uscreen;
import utils.prefloader;

public class PrivacyActivity extends AppCompatActivity {


    public static int REQUEST_HOME_PAGE = 1;
    String loginValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy);

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacy();
            }
        });
        findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfUse();
            }
        });


        findViewById(R.id.continueWithFb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyDialog();
            }
        });


    }

    private void openPrivacyDialog() {
        final Dialog d = new Dialog(this);
        // Uscreen.Init must run before Uscreen.width is read below. The dialog background is then
        // sized to 80% of that width, so 1080 px gives 864.
        Uscreen.Init(this);
        d.setContentView(R.layout.privacy_dialog);
        // Not cancelable, so back or an outside tap cannot dismiss it; only deny or proceed closes
        // it.
        d.setCancelable(false);
        // The transparent window lets the layout's own background and rounded shape show.
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.show();
        ViewGroup.LayoutParams layoutParams = d.findViewById(R.id.bg).getLayoutParams();
        layoutParams.width = (int) (Uscreen.width * .80);
        d.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacy();
            }
        });
        d.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfUse();
            }
        });

        d.findViewById(R.id.deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                finish();
            }
        });
        d.findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // Consent is saved before MainActivity starts, so it is recorded even if the
                // launch fails.
                prefloader.SavePref("p", "1", PrivacyActivity.this);
                Intent intent = new Intent(PrivacyActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }


    private void openPrivacy() {
        // The URL comes from a string resource and opens in whatever app handles ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacyLink)));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    private void openTermsOfUse() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.temrOfUse)));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


}
