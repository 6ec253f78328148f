/*
 * Holds the single player view of fragment_exo_player; callers create it through inflate and then
 * use playerView directly.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import net.jalvinex.septekon.R;

/** Binding of fragment_exo_player: the player view, no variables. */
public abstract class FragmentExoPlayerBinding extends ViewDataBinding {

  @NonNull
  public final PlayerView playerView;

  protected FragmentExoPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PlayerView playerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playerView = playerView;
  }

  @NonNull
  public static FragmentExoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes no binding component and hands root and attachToRoot straight to the inflater, so
    // with attachToRoot false the caller must add the view itself.
    return new FragmentExoPlayerBindingImpl(null, inflater.inflate(R.layout.fragment_exo_player, root, attachToRoot));
  }
}
