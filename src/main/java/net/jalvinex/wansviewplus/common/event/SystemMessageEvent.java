package net.jalvinex.wansviewplus.common.event;

/** Posted (sticky) when a system-message push arrives, so the message list reloads. */
public class SystemMessageEvent {
}
