/*
 * Local stand-in for Bmob's IM client (no IM server here): the client's connection states.
 */
package cn.bmob.newim.core;

/**
 * Connection state of the IM client; DISCONNECT until a connect succeeds.
 */
public enum ConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECT
}
