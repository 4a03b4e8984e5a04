/*
 * Small replacement for the ConvenientBanner library's page holder: written from this app's
 * callers. createView builds one page's view; UpdateUI binds that page's data into it.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
