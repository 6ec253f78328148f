package net.jalvinex.store.command;

import java.util.Map;

import net.jalvinex.store.ResponseCallback;

/** A call a store web page makes to the app by name, with its JSON arguments. */
public interface Command {
    String name();

    void execute(Map<String, Object> data, ResponseCallback callback);
}
