package com.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音效处理类。
 *
 */
public final class SoundPlayer {

    //音效列表
    public final String[] soundFiles = {
        "/sound/start.mid",
        "/sound/plot.mid",
        "/sound/back.mid"
    };
    Player player;
    public VolumeControl volumeControl;
    private String[] mimeType = {"audio/x-wav", "audio/midi", "audio/mpeg", "audio/amr"};
    public boolean soundEnabled = false;
    public int currentIndex = 0;
    public int volume = 50;

    /**
     * 播放指定index的音效，如果已打开则立即播放，否则先打开
     *
     * @param index 在soundFiles数组中的索引号
     * @param times 循环次数
     */
    public final void play(int index, int times) {

        if (!soundEnabled || volume == 0) {
            return;
        }
        if (player == null) {
            load(index);
        } else if (currentIndex != index) {//如果当前已加载的是其他音效，则停止之，并打开新的音效
            stop();
            load(index);
        }
        if (player != null && !isStarted()) {
            try {
                setVolume(volume);
                player.setLoopCount(times);
                player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置音量大小
     *
     * @param level 音量大小
     */
    public final void setVolume(int level) {
        if (player != null && volumeControl != null) {
            volumeControl.setLevel(level);
        }
        volume = level;
    }

    /**
     * 打开指定index的音效
     *
     * @param index 在soundFiles数组中的索引号
     */
    public final void load(int index) {
        InputStream in = null;
        try {
            //先判断是否与当前已打开的音效相同，如相同则跳过
            if (player == null || currentIndex != index) {
                currentIndex = index;
                in = getClass().getResourceAsStream(soundFiles[index]);
                player = Manager.createPlayer(in, mimeType[1]);
                player.realize();
                player.prefetch();
                volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
            if (player != null) {
                release();
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否已加载并开始播放.
     *
     * @return boolean
     */
    public final boolean isStarted() {
        if (player.getState() == Player.STARTED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 停止播放
     *
     */
    public final void stop() {
        if (player != null) {
            try {
                player.stop();
                player.setMediaTime(0);
            } catch (MediaException e) {
                e.printStackTrace();
            }
            release();
        }
    }

    /**
     * 释放当前已加载的音效资源.
     */
    public final void release() {
        player.close();
        player = null;
        volumeControl = null;
        System.gc();
    }
}
