/*
 * Describes one group of media items for display: its kind, name, cover drawable and how many
 * elements it holds. The nested enum maps integer codes to kinds.
 */
package com.bravilin.models.qliqconnect;

import android.graphics.drawable.Drawable;

public class MediaGroup {
    public static enum MediaGroupType {
        MediaGroupTypeUnknown(0),
        MediaGroupTypeImages(1),
        MediaGroupTypeVideo(2),
        MediaGroupTypeAudio(3),
        MediaGroupTypeDocument(4),
        MediaGroupTypeMixed(99);

        /**
         * Compares boxed Integers with equals. For example, 4 gives MediaGroupTypeDocument, while
         * null or an unlisted code such as 5 gives MediaGroupTypeUnknown.
         */
        public static MediaGroupType fromValue(Integer value) {
            MediaGroupType result = getDefault();
            if (null != value) {
                for (MediaGroupType grp: values()) {
                    if (grp.value.equals(value)) {
                        result = grp;
                        break;
                    }
                }
            }
            return result;
        }

        public static MediaGroupType getDefault() {
            return MediaGroupTypeUnknown;
        }

        private final Integer value;
        public int toValue() {return value;}

        private MediaGroupType(int v) {
            value = v;
        }
    }

    public MediaGroupType type;
    public String name;
    public Drawable groupImage;
    public int numberOfElements;
}
