package org.vellavel.apdasv.n2.n;

import base.app.core.android.common.ImageViewerActivity;

public class AppImageViewerActivity extends ImageViewerActivity
{
    // N.B.: We don't need any of the implementation. That's provided by ImageViewerActivity.
}
