package app.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.resources.ViewIds;
import app.text.Localizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the app: its store link, or its package file (after the storage permission, request 203).
 */
public class ShareFragment extends ScreenFragment {

    @Override
    public int getScreenId() {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button link = new Button(requireContext());
        link.setId(ViewIds.btnShareLink);
        link.setText(Localizer.INSTANCE.translate("Share_App_Link"));
        link.setOnClickListener(v -> shareLink());
        Button file = new Button(requireContext());
        file.setId(ViewIds.btnShareApkFile);
        file.setText(Localizer.INSTANCE.translate("Share_App_File"));
        // The click only asks for the storage permission under request code 203; the file itself
        // is shared by shareApkFile, never from this listener.
        file.setOnClickListener(v -> ActivityCompat.requestPermissions(requireActivity(),
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 203));
        layout.addView(link);
        layout.addView(file);
        return layout;
    }

    private void shareLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getSession().getAppId());
        startActivity(Intent.createChooser(intent, Localizer.INSTANCE.translate("Share_Via")));
    }

    /**
     * Shares the app's package file, once the storage permission is there.
     */
    public void shareApkFile() {
        // sourceDir is the installed package file; it is copied rather than shared from there.
        File source = new File(requireContext().getApplicationInfo().sourceDir);
        // The copy goes into the cache directory, named after the app with spaces replaced, so "My
        // App" becomes "My_App.apk"; each share overwrites it.
        File copy = new File(requireContext().getCacheDir(), getSession().g().replace(" ", "_") + ".apk");
        try (FileInputStream input = new FileInputStream(source); FileOutputStream output = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the file, which stops the loop.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // If the copy fails, nothing is shared and no message is shown.
            return;
        }
        // The authority must match the app's declared file provider, and the file must lie in a
        // path that provider serves, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".file.provider", copy);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, Localizer.INSTANCE.translate("Share_Via")));
    }
}
