/*
 * Turns a layout resource id into the binding object for an inflated view of that layout, and
 * turns a layout tag back into its resource id. getDataBinder first maps the resource id to a
 * small internal id through INTERNAL_LAYOUT_ID_LOOKUP. The two sign-in layouts then get their
 * binding built directly after an exact tag check. Each layout listed in BY_NAME instead gets its
 * binding class loaded by simple name and built through its (DataBindingComponent, View)
 * constructor. getLayoutId and convertBrIdToString answer from fixed tables.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.lang.reflect.Constructor;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.databinding.ActivitySigninBindingImpl;
import net.jalvinex.wansviewplus.databinding.ActivitySigninPhoneBindingImpl;

/**
 * Maps each data-bound layout of the app to its binding class. The bindings of the share and
 * add-device screens are found by name, as they are built with those screens.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout has no binding here.
   */
  private static final int LAYOUT_ACTIVITYSIGNIN = 1;

  private static final int LAYOUT_ACTIVITYSIGNINPHONE = 2;

  private static final int LAYOUT_BYNAME = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  /**
   * Maps a layout id to the simple name of its binding class in
   * net.jalvinex.wansviewplus.databinding; the loop below also registers each of these layouts as
   * LAYOUT_BYNAME, so adding an entry here is enough for getDataBinder to reach it.
   */
  private static final SparseArray<String> BY_NAME = new SparseArray<>(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_signin, LAYOUT_ACTIVITYSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_signin_phone, LAYOUT_ACTIVITYSIGNINPHONE);
    BY_NAME.put(R.layout.fragment_exo_player, "FragmentExoPlayerBindingImpl");
    BY_NAME.put(R.layout.fragment_share_device_first, "FragmentShareDeviceFirstBindingImpl");
    BY_NAME.put(R.layout.fragment_share_device_second, "FragmentShareDeviceSecondBindingImpl");
    BY_NAME.put(R.layout.item_add_device_aj_small, "ItemAddDeviceAjSmallBindingImpl");
    BY_NAME.put(R.layout.item_add_device_big, "ItemAddDeviceBigBindingImpl");
    BY_NAME.put(R.layout.item_add_device_small, "ItemAddDeviceSmallBindingImpl");
    for (int i = 0; i < BY_NAME.size(); i++) {
      INTERNAL_LAYOUT_ID_LOOKUP.put(BY_NAME.keyAt(i), LAYOUT_BYNAME);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // Only a layout known here needs the tag; an unknown layout has already fallen through to
      // null.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYSIGNIN: {
          // The tag must match exactly, so the same layout id with a different tag throws instead
          // of binding.
          if ("layout/activity_signin_0".equals(tag)) {
            return new ActivitySigninBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signin is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSIGNINPHONE: {
          if ("layout/activity_signin_phone_0".equals(tag)) {
            return new ActivitySigninPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signin_phone is invalid. Received: " + tag);
        }
        case LAYOUT_BYNAME: {
          try {
            // This path checks no tag. Any ReflectiveOperationException becomes an
            // IllegalArgumentException naming the tag: a missing class, no matching constructor,
            // or a constructor that throws (wrapped as InvocationTargetException).
            Constructor<?> impl = Class.forName("net.jalvinex.wansviewplus.databinding." + BY_NAME.get(layoutId))
                .getConstructor(DataBindingComponent.class, View.class);
            return (ViewDataBinding) impl.newInstance(component, view);
          } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding for layout tag " + tag, e);
          }
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout with several root views is mapped, so this returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The tag map lives in a nested holder class, so it is filled on the first call that reaches
    // this line; a null or unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The array index is the BR id, so the order must follow BR: 2 gives "viewModel", while -1 or
    // 5 give null.
    String[] keys = {"_all", "shareDeviceActivity", "viewModel", "shareModel", "activity"};
    return localId >= 0 && localId < keys.length ? keys[localId] : null;
  }

  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<>(7);

    static {
      sKeys.put("layout/activity_signin_0", R.layout.activity_signin);
      sKeys.put("layout/activity_signin_phone_0", R.layout.activity_signin_phone);
      sKeys.put("layout/fragment_exo_player_0", R.layout.fragment_exo_player);
      sKeys.put("layout/fragment_share_device_first_0", R.layout.fragment_share_device_first);
      sKeys.put("layout/fragment_share_device_second_0", R.layout.fragment_share_device_second);
      sKeys.put("layout/item_add_device_aj_small_0", R.layout.item_add_device_aj_small);
      sKeys.put("layout/item_add_device_big_0", R.layout.item_add_device_big);
      sKeys.put("layout/item_add_device_small_0", R.layout.item_add_device_small);
    }
  }
}
