/*
 * Holds a copy of a bundle, so adding or removing keys on the original later does not change it.
 */
package ui;

import android.os.Bundle;

public final class BundleHolder {
    public final Bundle bundle;

    public BundleHolder(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }
}
