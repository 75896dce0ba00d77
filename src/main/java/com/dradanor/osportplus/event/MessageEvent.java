/*
 * Immutable EventBus payload: subscribers switch on the message type string, such as
 * "CHECK_APP_UPDATE", and read the optional data, which the one-argument constructor leaves null.
 */
package com.dradanor.osportplus.event;

/**
 * EventBus 消息，按 messageType 区分，可携带数据
 */
public class MessageEvent {
    private final String messageType;
    private final Object data;

    public MessageEvent(String messageType) {
        this(messageType, null);
    }

    public MessageEvent(String messageType, Object data) {
        this.messageType = messageType;
        this.data = data;
    }

    public String getMessageType() {
        return messageType;
    }

    public Object getData() {
        return data;
    }
}
