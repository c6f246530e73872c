/*
 * Shows a web search page inside MainActivity's navigation and keeps the activity's shared flags
 * in step with the page. onViewCreated builds the URL from fragment arguments, MainActivity's
 * pendingSearchUrl or a bundled asset page, then reads query flags such as hidetoolbar, bannerad,
 * enableappcache and handlebackpress from it. Those flags decide toolbar handling, banner ads,
 * loading while offline, and whether the back key goes to page JavaScript. onViewCreated reports
 * the page as shown, while onPause and onDestroyView report it hidden and ask the page to stop. A
 * date picker followed by a time picker passes the chosen date and time into the page. Most steps
 * sit in their own try block, so one failure still lets the later steps run.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ChickenWebViewClient;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.cookbook.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements both picker listeners so the fragment itself receives onDateSet and then onTimeSet
 * from the dialogs it opens.
 */
public class NewSearchWebViewFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Assigned in onViewCreated and set back to null in onDestroyView, so callbacks that can run
     * later must check it or catch the resulting exception.
     */
    WebView webView;
    ProgressWheel progressWheel;
    BaseValues baseValues;
    /**
     * Built up step by step in onViewCreated, and the Retry button of the no-connection dialog
     * loads it again.
     */
    String url;
    String title;
    /**
     * Set when the URL contains hidetoolbar=true and read in onResume.
     */
    boolean hideToolbar = false;
    /**
     * True only when the URL asks for the app cache and the database already holds a cache entry
     * for this exact URL; it lets the page load without a connection.
     */
    boolean appCacheLoaded = false;
    /**
     * Filled from the video argument; while true, onResume leaves the activity's top and bottom
     * containers untouched.
     */
    Boolean video = false;
    /**
     * When the page is offline and has no cache entry, a tabbed page only shows the spinner
     * instead of the no-connection dialog.
     */
    Boolean tabbed = false;
    /**
     * Set from bannerad=true in the URL and required, together with the purchase checks, before a
     * banner ad is requested.
     */
    boolean bannerAd = false;
    /**
     * Captured in onCreateView, which runs before onViewCreated hands it to ChickenWebViewClient.
     */
    private NavController navController;
    AdView adView;


    /**
     * Registers a back handler bound to this fragment's lifecycle, so the dispatcher uses it only
     * while the fragment is started and drops it when the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    // Let the web page handle the back press when it asked for it.
                    try {
                        // handleBackPressInWeb comes from the handlebackpress=true flag parsed in
                        // onViewCreated; when it is set, the page's handleBackPress function
                        // decides what back does, and otherwise the activity navigates back.
                        if (((MainActivity) getActivity()).handleBackPressInWeb && webView != null) {
                            try {
                                webView.evaluateJavascript("javascript:handleBackPress();", null);
                            } catch (Exception ignored) {
                                ((MainActivity) getActivity()).navigateBack();
                                ignored.printStackTrace();
                            }
                        } else {
                            ((MainActivity) getActivity()).navigateBack();
                        }
                    } catch (Exception ex) {
                        // Any failure while deciding still tries navigateBack, in its own guard,
                        // so that a second failure is only printed.
                        try {
                            ((MainActivity) getActivity()).navigateBack();
                        } catch (Exception d) {
                            d.printStackTrace();
                        }
                        ex.printStackTrace();
                    }
                }
            };
// This call is needed to ensure the callback above gets added to the OnBackPressedDispatcher
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives MainActivity this fragment's NavController in both navController and webNavController,
     * then inflates the layout that must contain webView_main, progress_wheel and adView for
     * onViewCreated to work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            navController = NavHostFragment.findNavController(this);
            ((MainActivity) getActivity()).navController = NavHostFragment.findNavController(this);
            try {
                ((MainActivity) getActivity()).navController = NavHostFragment.findNavController(this);
                ((MainActivity) getActivity()).webNavController = NavHostFragment.findNavController(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        try {
            // Destroy before clearing the reference, as each new view brings its own WebView.
            // Code elsewhere in this class checks webView for null before use.
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Counterpart of onWebFragmentShown in onViewCreated; the activity is told the page is
        // gone even when destroying the WebView failed.
        try {
            ((MainActivity) getActivity()).onWebFragmentHidden();
            stopJavascript();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Pauses the WebView first, then tells MainActivity and the page that the screen is no longer
     * visible.
     */
    @Override
    public void onPause() {
        try {
            webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).onWebFragmentHidden();
            stopJavascript();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // MainActivity reads these shared flags; onViewCreated and onResume do not set
        // webFragmentShown back, so only code outside this class can change it again.
        try {
            ((MainActivity) getActivity()).webFragmentShown = false;
            ((MainActivity) getActivity()).webFragmentPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A request that is still pending is dropped on pause, not kept for a later resume.
        try {
            ((MainActivity) getActivity()).pendingRequestActive = false;
            ((MainActivity) getActivity()).pendingRequest = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Builds a dialog that the user cannot dismiss by tapping outside it, so they must choose
     * between Retry and Cancel.
     */
    private AlertDialog createNoConnectionDialog(String message) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(message)
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                try {
                                    // Retry loads the URL again if the device is back online or a
                                    // cached copy exists; otherwise it opens another dialog of the
                                    // same kind, so the user keeps going round until one of these
                                    // is true or they cancel.
                                    if (BaseValues.isOnline(getActivity(),
                                            true) || appCacheLoaded) {
                                        webView.setVisibility(View.VISIBLE);
                                        webView.loadUrl(url);
                                    } else {
                                        createNoConnectionDialog(
                                                getString(R.string.no_internet))
                                                .show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Goes through the activity's back dispatch, which reaches the
                            // callback registered in onCreate.
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * Turns on DOM storage and the application cache for the given WebView; any failure here is
     * ignored and the page loads with default settings.
     */
    private void configureWebView(WebView webview) {

        try {
            webview.getSettings().setDomStorageEnabled(true);
            // 1024 * 1024 * 16 gives a cache limit of 16,777,216 bytes, which is 16 MiB.
            webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
            // Points the cache at the app's private cache folder, built from the package name as
            // /data/data/<package>/cache.
            String appCachePath = "/data/data/"
                    + getContext().getPackageName()
                    + "/cache";
            webview.getSettings().setAppCachePath(appCachePath);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setAppCacheEnabled(true);
            // LOAD_DEFAULT uses cached resources when they have not expired and loads from the
            // network otherwise.
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webview.getSettings().setAllowContentAccess(true);
        } catch (Exception e) {
        }

    }

    /**
     * Asks the page to run its stop function; the call is posted to the WebView's queue, so it
     * runs later and reads the webView field again at that time.
     */
    public void stopJavascript() {
        try {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.evaluateJavascript("javascript:stop()", null);
                        } catch (Exception ignored) {
                            // If webView was set to null before the posted code ran, the resulting
                            // exception is caught and printed here.
                            ignored.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            // Shows the activity bars only after a language has been chosen.
            if (BaseValues.isLanguageSet()) {
                try {
                    ((MainActivity) getActivity()).setBarsHidden(false, false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pages that are not video pages hide both the top and bottom containers, so the WebView
        // fills the screen.
        if (!video) {
            try {
                if (hideToolbar) {
                    ((MainActivity) getActivity()).toolbarContainer.setVisibility(View.GONE);
                } else {
                    ((MainActivity) getActivity()).toolbarContainer.setVisibility(View.GONE);
                }
                ((MainActivity) getActivity()).bottomContainer.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            // title was chosen in onViewCreated from the title argument or the app name.
            getActivity().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();


        try {
            Log.e("onResume", "webviewfragment");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the chosen day in the shared calendar and formats it as dd/MM/yy into date. It then
     * opens the time picker, which later calls onTimeSet.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.US);
            calendar.set(Calendar.YEAR, year);
            // monthOfYear is zero-based, as is Calendar.MONTH, so the value passes through
            // unchanged (0 is January).
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date = format2.format(calendar.getTime());
            Calendar now = Calendar.getInstance();
            // The time picker starts at the current hour and minute, not at the calendar's values,
            // and the false argument opens it in 12-hour mode.
            TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    false
            );
            tpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared state for the two picker steps: onDateSet fills the calendar's date fields and date,
     * and onTimeSet adds the hour and minute and fills time. If onTimeSet runs without a date
     * having been picked first, date is still empty when it is sent.
     */
    Calendar calendar = Calendar.getInstance();
    String time = "";
    String date = "";

    /**
     * Formats the chosen time and sends both strings to the page's processUserInput function,
     * together with the page's own organiserName variable.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        try {
            SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.US);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // HH:mm is 24-hour and zero-padded, so hourOfDay 14 with minute 5 becomes "14:05",
            // even though the picker was shown in 12-hour mode.
            time = formatTime.format(calendar.getTime());
            Log.e("mealplan", "javascript:" + "processUserInput(organiserName,true,{'date':'" + date + "','time':'" + time + "'});");
            // Gives a call of the form
            // processUserInput(organiserName,true,{'date':'<dd/MM/yy>','time':'<HH:mm>'}).
            webView.evaluateJavascript("javascript:" + "processUserInput(organiserName,true,{'date':'" + date + "','time':'" + time + "'});", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets up the page in the following order: notify the activity, choose baseValues, work out
     * the URL, configure the WebView, read the URL flags, attach the clients, then either load the
     * page or show the offline state, and finally request a banner ad.
     */
    public void onViewCreated(final View viewFragmentHome,
                              Bundle savedInstanceState) {
        super.onViewCreated(viewFragmentHome, savedInstanceState);
        Log.e("webview", "basevalues");
        // Paired with onWebFragmentHidden in onPause and onDestroyView.
        try {
            ((MainActivity) getActivity()).onWebFragmentShown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the activity's own BaseValues when hosted by MainActivity, so the database helpers
        // and parameters are shared; any other host gets a new instance.
        try {
            if (getActivity() instanceof MainActivity) {
                baseValues = ((MainActivity) getActivity()).baseValues;
            } else {
                baseValues = new BaseValues(getActivity(), null, null);
            }
        } catch (Exception ignored) {
            baseValues = new BaseValues(getActivity(), null, null);
        }

        try {
            // If there are no arguments, the exception is swallowed and url stays null, which
            // leads to the fallback below.
            url = getArguments().getString("url");
        } catch (Exception e) {
        }
        // The URL comes from the first source that has one: the url argument, then
        // MainActivity.pendingSearchUrl, then the bundled search page. The bundled page already
        // turns on saveinstance, enableappcache and handlebackpress.
        if (url == null || url.isEmpty()) {
            if (!((MainActivity) getActivity()).pendingSearchUrl.isEmpty()) {
                url = ((MainActivity) getActivity()).pendingSearchUrl;
            } else {
                url = "file:///android_asset/play/searchStandalone.html?saveinstance=true&enableappcache=true&handlebackpress=true" +
                        baseValues.append_UrlParameters();
            }
        }
        try {
            ((MainActivity) getActivity()).homeShown = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getArguments().getBoolean("cookingmode");

        } catch (Exception e) {

        }
        try {
            // A missing params key reads as false. When the URL already has a "?",
            // append_UrlParameters is used; otherwise getUrlParameters is used. Packages whose
            // name contains thaiRecipesNew never get the parameters.
            boolean parameters = getArguments().getBoolean("params");
            if (!getContext().getPackageName().contains("thaiRecipesNew")) {
                if (parameters) {
                    if (url.contains("?")) {
                        url = url + baseValues.append_UrlParameters();
                    } else {
                        url = url + baseValues.getUrlParameters();
                    }
                }
            }
        } catch (Exception e) {
        }


        webView = viewFragmentHome
                .findViewById(R.id.webView_main);
        progressWheel = viewFragmentHome
                .findViewById(R.id.progress_wheel);

        try {
            // Before loading, stores an offlineCats cookie for this URL, holding the offline
            // category string from the database, so the page can read it.
            if (url.contains("requestofflinecats=true")) {
                CookieManager.getInstance().setCookie(url, "offlineCats=" + baseValues.db_sqlite_operations_others.selectOfflineCategoriesAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            webView.getSettings().setJavaScriptEnabled(true);
            // swallow javascript console messages
            webView.setWebChromeClient(new WebChromeClient() {
                // Returning true marks each console message as handled, so none reach the log.
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    return true;
                }

                public void onProgressChanged(WebView view, int progress) {

                }
            });
            configureWebView(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing arguments leave title unset; the same title is later URL-encoded into nameinapp.
        try {
            if (getArguments().containsKey("title")) {
                title = getArguments().getString("title");
            } else {
                title = getString(R.string.app_name);
            }
        } catch (Exception e) {
        }
        try {
            if (getArguments().containsKey("video")) {
                video = getArguments().getBoolean("video");
            }
        } catch (Exception e) {
        }
        try {
            if (getArguments().containsKey("tabbed")) {
                tabbed = getArguments().getBoolean("tabbed");
            }
        } catch (Exception e) {
        }

        try {
            if (url.contains("saveinstance=true")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                // The flag checks below are case-sensitive, except the handlebackpress check,
                // which lowercases the URL first.
                if (url.contains("hidetoolbar=true")) {
                    hideToolbar = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (url.contains("backstack=true")) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (url.contains("bannerad=true")) {
                    bannerAd = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (url.contains("enableappcache=true")) {
                    // The cache lookup uses the full URL as it stands at this point, after any
                    // parameters were added.
                    if (baseValues.db_sqlite_operations_others.checkIfCacheurlExist(url)) {
                        appCacheLoaded = true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The flag is written back as false for other URLs, because it is a shared
                // MainActivity field and a value left by an earlier page would otherwise remain.
                if (url.toLowerCase().contains("handlebackpress=true")) {
                    ((MainActivity) getActivity()).handleBackPressInWeb = true;
                } else {
                    ((MainActivity) getActivity()).handleBackPressInWeb = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                if (getArguments().getBoolean("feedback")) {
                    // Feedback mode replaces the URL completely: a Base64-encoded base address,
                    // followed by BaseValues.possibleEmail and the standard parameters. It also
                    // logs an analytics event and sets the help-center title.
                    url = new String(Base64.decode(("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9jaGF0LnBocD9zZW5kZXI9"), 0)) + BaseValues.possibleEmail + baseValues.append_UrlParameters();
                    try {

                        BaseValues.logAnalytics("Settings", "Feedback page loaded", "Language- " + BaseValues.selected_language + " Country- " +
                                BaseValues.simcountry, false
                        );


                        Map<String, String> rawData = new HashMap<>();
                        rawData.put("url", url);
                        rawData.put("country", BaseValues.simcountry);
                        rawData.put("language", BaseValues.selected_language);
                        rawData.put("email", BaseValues.user_email + " " + BaseValues.possibleEmail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getActivity().setTitle(getString(R.string.helpCenterChatTitle));
                }
            } catch (Exception e) {

            }
            try {

                // Referral mode asks MainActivity to fetch a referral id when none is stored, then
                // appends refKey with the id currently held and an empty social parameter, and
                // logs two analytics events.
                if (getArguments().getBoolean("referal")) {
                    if (BaseValues.referalId.isEmpty()) {
                        ((MainActivity) getActivity()).fetchReferralId();
                    }
                    try {
                        try {
                            BaseValues.logAnalytics("Referral", "User opened referal webview page", BaseValues.simcountry
                                    , false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        url = url + "&refKey=" + BaseValues.referalId;
                        url = url + "&social=";
                        try {

                            BaseValues.logAnalytics("Referral", "Referal page loaded", "Language- " + BaseValues.selected_language + " Country- " +
                                    BaseValues.simcountry, false
                            );


                            Map<String, String> rawData = new HashMap<>();
                            rawData.put("url", url);
                            rawData.put("country", BaseValues.simcountry);
                            rawData.put("language", BaseValues.selected_language);
                            rawData.put("email", BaseValues.user_email + " " + BaseValues.possibleEmail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getActivity().setTitle(getString(R.string.helpCenterChatTitle));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {

            }

            // The client is given url as it stands here, before nameinapp is added below, together
            // with the spinner, the cache flag and the NavController.
            webView.setWebViewClient(new ChickenWebViewClient(getActivity(),
                    url, webView, progressWheel, appCacheLoaded, baseValues, navController, null));

            try {
                // Replaces the earlier chrome client with one that also swallows console messages,
                // and lets media play without a user gesture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // swallow javascript console messages
                    webView.setWebChromeClient(new WebChromeClient() {
                        public boolean onConsoleMessage(ConsoleMessage cm) {
                            return true;
                        }
                    });
                    webView
                            .getSettings()
                            .setMediaPlaybackRequiresUserGesture(
                                    false);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // URLEncoder turns spaces into "+", so the title Quick Meals becomes
                // &nameinapp=Quick+Meals. It is appended only when the URL already contains "&",
                // and a null title throws, which skips this step.
                String titleparam = "&nameinapp=" + URLEncoder.encode(title);

                if (url.contains("&")) {
                    url = url + titleparam;
                }
            } catch (Exception e) {
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Scrolling down hides the activity bars, and scrolling up or not
                            // moving shows them again.
                            if (scrollY > oldScrollY) {
                                try {
                                    ((MainActivity) getActivity()).setBarsHidden(true, false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    ((MainActivity) getActivity()).setBarsHidden(false, false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the device is offline and has no cached copy, a tabbed page keeps the spinner
            // visible; any other page hides the spinner and shows the no-connection dialog. When
            // the device is online or a cached copy exists, the WebView is shown and the URL is
            // loaded.
            if (!BaseValues.isOnline(getActivity(), true) && !appCacheLoaded) {
                if (tabbed) {
                    progressWheel.setVisibility(View.VISIBLE);
                } else {
                    progressWheel.setVisibility(View.INVISIBLE);
                    createNoConnectionDialog(getString(R.string.no_internet)).show();

                }

            } else {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            // Any exception escaping the setup above sends the activity back, so the user leaves
            // the page.
            try {
                getActivity().onBackPressed();
            } catch (Exception cde) {
                cde.printStackTrace();
            }
            e.printStackTrace();
        }

        // A banner is requested only for users who are not premium, have not bought ad removal,
        // are on a page with bannerad=true, and are online. The view appears only once onAdLoaded
        // reports that an ad arrived.
        if (!BaseValues.premium && !BaseValues.removeads_IAP && bannerAd)
        {

            try {
                if (BaseValues.isOnline(getActivity(), false)) {

                    adView = (AdView) viewFragmentHome.findViewById(R.id.adView);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            try {
                                adView.setVisibility(View.VISIBLE);
                                super.onAdLoaded();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("62CFEFBD6B78D2088B57F490A1C134EE")
                            .addTestDevice("608E23521B48662225994B2D30DA1641")
                            .addTestDevice("317B55215BA668B286E20BBEA3BF94AD")
                            .addTestDevice("4A2811467F200ABFDD19FC95BEFA22A2")
                            .addTestDevice("873B432580CE0F050DA4FAE11A041C65")
                            .addTestDevice("F1986DC6C1801896BEFB10665EEA2383")
                            .addTestDevice("AE8A476A37DE5A2BD6A0EE2F5232C4B3")
                            .build();
                    adView.loadAd(adRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
