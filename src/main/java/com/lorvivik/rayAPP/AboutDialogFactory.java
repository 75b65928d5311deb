package com.lorvivik.rayAPP;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    /**
     * Reads this app's own package info. If the package manager reports the name as unknown, the
     * exception is swallowed and the empty string is returned, so the version line still formats.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
        // The inflated view and the dialog builder both use this wrapper, so they take their look
        // from the AboutDialog style rather than the caller's theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(ctw, R.layout.about_dialog, null);
        TextView versionView = (TextView) view.findViewById(R.id.app_version);
        // Each view lookup is null-checked, so a layout that lacks any of these ids still yields a
        // dialog and that line is simply skipped.
        if (versionView != null) {
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getVersionName(context)})));
        }
        TextView developerView = (TextView) view.findViewById(R.id.app_developer);
        if (developerView != null) {
            // The argument carries bold tags, which Html.fromHtml turns into styled text. The view
            // is also forced visible in case the layout hides it by default.
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b>User</b>"})));
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildVersionView = (TextView) view.findViewById(R.id.build_version);
        if (buildVersionView != null) {
            buildVersionView.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.0/332"}));
        }
        TextView copyrightView = (TextView) view.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
        }
        View separator = view.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        View adLayout = view.findViewById(R.id.about_andromo);
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
        View logo = view.findViewById(R.id.andromo_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
        View banner = view.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        TextView customTextView = (TextView) view.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(View.GONE);
        }
        AnalyticsHelper.isEnabled();
        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // A null listener on the OK button means tapping it only dismisses the dialog.
        return new AlertDialog.Builder(ctw).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }
}
