package com.soltera.bean;

/**
 * An unread-message marker of the message hub (only its type is used).
 */
public class HaveNewMessage {
}
