package net.jalvinex.base.viewmodel;

/** Model of one list item view (BaseCustomView). */
public class BaseCustomViewModel {
}
