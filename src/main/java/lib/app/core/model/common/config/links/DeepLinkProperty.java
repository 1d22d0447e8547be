package lib.app.core.model.common.config.links;

/**
 * The settings of the app's deep links.
 */
public enum DeepLinkProperty {
    BRANCH_LINK_DOMAIN
}
