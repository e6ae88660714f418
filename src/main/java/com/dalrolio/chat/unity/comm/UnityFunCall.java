/*
 * Declares calls into Unity functions by name, with an optional string argument and an optional
 * string result.
 */
package com.dalrolio.chat.unity.comm;

/**
 * Unity 方法调用，用于调用 Unity 的方法（实现此接口由跨平台的调用而定）
 */
public interface UnityFunCall {

    void callVoidFun(String funName);

    void callVoidFun(String funName, String param);

    String callStringFun(String funName);

    String callStringFun(String funName,String param);
}
