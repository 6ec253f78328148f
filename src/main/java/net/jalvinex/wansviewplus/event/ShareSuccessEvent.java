/*
 * Event with no fields, so receivers can react only to its type.
 */
package net.jalvinex.wansviewplus.event;

public class ShareSuccessEvent {
}
