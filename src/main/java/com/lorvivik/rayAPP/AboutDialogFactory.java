package com.lorvivik.rayAPP;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view2 = View.inflate(ctw, R.layout.about_dialog, null);
        TextView tv = (TextView) view2.findViewById(R.id.app_version);
        if (tv != null) {
            tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getVersionName(context)})));
        }
        TextView tv2 = (TextView) view2.findViewById(R.id.app_developer);
        if (tv2 != null) {
            tv2.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b>User</b>"})));
            tv2.setVisibility(0);
        }
        TextView tv3 = (TextView) view2.findViewById(R.id.build_version);
        if (tv3 != null) {
            tv3.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.0/332"}));
        }
        TextView tv4 = (TextView) view2.findViewById(R.id.copyright);
        if (tv4 != null) {
            tv4.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
        }
        View separator = view2.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(0);
        }
        View adLayout = view2.findViewById(R.id.about_andromo);
        if (adLayout != null) {
            adLayout.setVisibility(8);
        }
        View logo = view2.findViewById(R.id.andromo_logo);
        if (logo != null) {
            logo.setVisibility(8);
        }
        View banner = view2.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(8);
        }
        TextView tv5 = (TextView) view2.findViewById(R.id.custom_text);
        if (tv5 != null) {
            tv5.setVisibility(8);
        }
        AnalyticsHelper.isEnabled();
        View analyticsNotice = view2.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(8);
        }
        return new AlertDialog.Builder(ctw).setTitle(title).setView(view2).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }
}
