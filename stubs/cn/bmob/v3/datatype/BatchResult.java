/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): one entry per object of a
 * batch; the app only counts them.
 */
package cn.bmob.v3.datatype;

public class BatchResult {
}
