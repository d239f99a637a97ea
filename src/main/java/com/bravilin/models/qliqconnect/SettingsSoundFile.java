/*
 * Holds one entry of a sound list: a display name, a file path, and a type that marks it as a
 * playable clip or as a group divider heading. All three are plain properties set and read through
 * accessors with no checks.
 */
package com.bravilin.models.qliqconnect;

public class SettingsSoundFile {
    private String mName;
    private String mFilePath;
    private SoundType mSoundType;

    public enum SoundType {
        SOUND_CLIP,
        GROUP_DIVIDER,
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public SoundType getSoundType() {
        return mSoundType;
    }

    public void setSoundType(SoundType mSoundtype) {
        this.mSoundType = mSoundtype;
    }
}
