// Stand-in for Play Core's install state type.
package com.google.android.play.core.install;

public abstract class InstallState {
}
