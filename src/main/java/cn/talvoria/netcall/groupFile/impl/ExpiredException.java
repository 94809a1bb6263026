package cn.talvoria.netcall.groupFile.impl;

/**
 * 过期时抛出的异常
 */
public class ExpiredException extends Exception {

}
