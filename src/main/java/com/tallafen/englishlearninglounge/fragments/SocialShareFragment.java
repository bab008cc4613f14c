/*
 * Fragment holding a panel of buttons that share the app, rate it, open its social pages or show
 * the leaderboard dialog. onCreateView inflates the layout, finds each button and attaches a
 * listener that builds and starts an intent. The Facebook and Twitter share buttons first check
 * that the target app is installed and show a toast otherwise. The find-us Facebook button goes
 * through getFacebookLink, which reads the static page URL and ID fields, so changing those fields
 * changes where it leads. The score button hands control to LeaderboardDialog, which manages its
 * own Play Games connection.
 */
package com.tallafen.englishlearninglounge.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.tallafen.englishlearninglounge.R;

public final class SocialShareFragment extends Fragment {


    /**
     * Public and mutable; getFacebookLink embeds it in the app link and also returns it as the web
     * fallback.
     */
    public static String facebookPageUrl = "https://www.facebook.com/example.page";
    public static String facebookPageId = "example.page";
    private Button facebookButton;
    private Button twitterButton;
    private Button googlePlusButton;
    private Button scoreButton;
    private Button rateAppButton;
    private Button findUsFacebookButton;
    private Button findUsTwitterButton;

    public static String getFacebookLink(Context context) {
        String uri;
        PackageManager packageManager = context
                .getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which sends
            // control to the catch and the web URL.
            int fbVersion = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            ApplicationInfo fbApp = packageManager.getApplicationInfo(
                    "com.facebook.katana", 0);
            if (fbApp.enabled || fbVersion >= 3002850) {
                uri = "fb://facewebmodal/f?href=" + facebookPageUrl;
            } else {
                uri = "fb://page/" + facebookPageId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookPageUrl;
        }
        return uri;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);

        facebookButton = (Button) view.findViewById(R.id.button_facebook_share);
        twitterButton = (Button) view.findViewById(R.id.button_twitter_share);
        googlePlusButton = (Button) view.findViewById(R.id.button_google_share);
        rateAppButton = (Button) view.findViewById(R.id.button_rate_app);
        findUsFacebookButton = (Button) view.findViewById(R.id.button_find_us_facebook);
        findUsTwitterButton = (Button) view.findViewById(R.id.button_find_us_twitter);
        scoreButton = (Button) view.findViewById(R.id.button_score);

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PackageManager pm=getActivity().getPackageManager();
                // A null launch intent means Facebook is not installed or has no launcher entry,
                // so the toast is shown instead.
                Intent appStartIntent = pm.getLaunchIntentForPackage("com.facebook.katana");
                if (null != appStartIntent) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // Binding the ACTION_SEND intent to this package skips the chooser and sends
                    // the title and text straight to Facebook.
                    intent.setPackage("com.facebook.katana");
                    intent.putExtra(Intent.EXTRA_TITLE, getActivity().getResources().getString(R.string.share_title));
                    intent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_content));
                    intent.setType("text/plain");
                    startActivity(intent);

                    } else
                        Toast.makeText(getActivity(), "Please install it from play store", Toast.LENGTH_SHORT).show();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PackageManager pm=getActivity().getPackageManager();
                // Uses the same install check and share intent as the Facebook button, aimed at
                // the Twitter package.
                Intent appStartIntent = pm.getLaunchIntentForPackage("com.twitter.android");
                if (null != appStartIntent){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage("com.twitter.android");
                    intent.putExtra(Intent.EXTRA_TITLE, getActivity().getResources().getString(R.string.share_title));
                    intent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_content));
                    intent.setType("text/plain");
                    startActivity(intent);
                } else
                    Toast.makeText(getActivity(), "Please install it from play store", Toast.LENGTH_SHORT).show();
            }
        });
        googlePlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // There is no install check here; starting the package-bound intent throws when no
                // matching activity exists, and the catch turns any exception into the install
                // toast.
                try {
                    Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                            .setType("text/plain")
                            .setText(getActivity().getResources().getString(R.string.share_content))
                            .getIntent()
                            .setPackage("com.google.android.apps.plus");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please install it from play store", Toast.LENGTH_SHORT).show();
                }
            }
        });


        rateAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store page as a separate task and keep it out of the
                // history, so going back returns the user to this app.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_NEW_DOCUMENT |Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try{
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e){
                    e.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getPackageName())));
                }

            }
        });

        findUsFacebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                // The form of the URI decides whether the Facebook app or a browser handles this
                // view intent.
                String facebookUrl = getFacebookLink(getActivity());
                facebookIntent.setData(Uri.parse(facebookUrl));
                startActivity(facebookIntent);

            }

        });

        findUsTwitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent intent;
                try {
                    // Serves only as an installed check: it throws when Twitter is absent, and the
                    // catch then falls back to the web profile.
                    getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1000000000"));
                    // NEW_TASK opens the Twitter profile in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplepage"));
                }
                startActivity(intent);

            }

        });



        scoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager fm = getFragmentManager();
                // Each click creates and shows a new dialog instance, and each instance builds its
                // own Play Games client.
                LeaderboardDialog dialogFragment = new LeaderboardDialog();
                dialogFragment.show(fm, "Sample Fragment");
            }

        });

        return view;

    }

}
