/*
 * A plain ordered list of share configurations with no added behaviour.
 */
package app.share;

import java.util.ArrayList;

public class ShareConfigList extends ArrayList<ShareConfig> {
    public ShareConfigList() { }
}
