package net.jalvinex.wansviewplus;

/** Ids of the data-binding variables, one per name. */
public class BR {
  public static final int _all = 0;

  public static final int shareDeviceActivity = 1;

  public static final int viewModel = 2;

  public static final int shareModel = 3;

  public static final int activity = 4;
}
