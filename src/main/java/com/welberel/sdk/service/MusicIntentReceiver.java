/*
 * Turns headphone-unplug and media-button broadcasts into explicit commands for
 * MediaPlayerService, which does the actual work: noisy audio pauses, play/pause or the headset
 * hook toggles playback, and stop ends it.
 */
package com.welberel.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(ctx, "Headphones disconnected.", Toast.LENGTH_SHORT).show();

            // The intent names the action and the service class: an implicit service intent is
            // refused from Android 5.
            ctx.startService(new Intent(
                    MediaPlayerService.ACTION_PAUSE).setClass(ctx, MediaPlayerService.class));
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // A single press delivers both a down and an up event, so acting only on down sends
            // one command per press; without this, a toggle would fire twice and cancel itself.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }

            // Key codes other than these three fall through and send nothing.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    ctx.startService(new Intent(
                            MediaPlayerService.ACTION_TOGGLE_PLAYBACK).setClass(ctx, MediaPlayerService.class));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    ctx.startService(new Intent(
                            MediaPlayerService.ACTION_STOP).setClass(ctx, MediaPlayerService.class));
                    break;
            }
        }
    }
}
