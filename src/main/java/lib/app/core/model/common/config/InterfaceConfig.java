package lib.app.core.model.common.config;

import lib.app.core.model.common.config.links.DeepLinks;

import java.util.HashMap;
import java.util.Map;

/**
 * The interface of the reading page: its border pictures and deep links.
 */
public class InterfaceConfig {
    private final Borders borders = new Borders();
    private final DeepLinks deepLinks = new DeepLinks();

    public Borders getBorders() {
        return borders;
    }

    public DeepLinks getDeepLinks() {
        return deepLinks;
    }

    /**
     * The border pictures by place and screen orientation.
     */
    public static class Borders {
        private final Map<String, BorderImage> images = new HashMap<>();

        public BorderImage getImage(BorderPosition position, ScreenOrientation orientation) {
            return images.get(position + "/" + orientation);
        }

        public void putImage(BorderPosition position, ScreenOrientation orientation, BorderImage image) {
            images.put(position + "/" + orientation, image);
        }
    }
}
