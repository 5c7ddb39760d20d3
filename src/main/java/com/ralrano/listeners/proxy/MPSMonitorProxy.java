/*
 * invoke answers Object methods itself and forwards all other calls to matching listeners in
 * registration order. The listener list is copy-on-write, so listeners can be added or cleared
 * while a call is being dispatched.
 */
package com.ralrano.listeners.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听器总线：界面用 addListener 注册自己，其他界面通过 getListener() 拿到一个实现了
 * 构造时所给全部接口的代理对象；调用代理的方法会转给每个实现了该方法所属接口的已注册监听器。
 */
public class MPSMonitorProxy implements InvocationHandler {

	private final List<Object> mListeners = new CopyOnWriteArrayList<Object>();
	private final Object mProxy;

	public MPSMonitorProxy(Class<?>... interfaces) {
		// Needs at least one interface; the proxy class is defined in the first interface's class
		// loader.
		mProxy = Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, this);
	}

	/**
	 * 注册监听器；同一个对象只注册一次
	 */
	public void addListener(Object listener) {
		// contains compares with equals, so an equal object counts as already registered.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * 移除全部已注册的监听器
	 */
	public void removeAllListeners() {
		mListeners.clear();
	}

	/**
	 * 返回代理对象，可强转为构造时所给的任一接口；没有监听器时调用什么也不做
	 */
	public Object getListener() {
		return mProxy;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			// equals / hashCode / toString 作用于总线本身
			if ("equals".equals(method.getName())) {
				// Compares identity, so the proxy equals only itself.
				return proxy == args[0];
			}
			if ("hashCode".equals(method.getName())) {
				return System.identityHashCode(proxy);
			}
			return "MPSMonitorProxy" + mListeners;
		}
		Object result = null;
		// Iterates a snapshot, so listeners added or cleared during a call do not change this
		// round.
		for (Object listener : mListeners) {
			if (method.getDeclaringClass().isInstance(listener)) {
				try {
					// The returned value is the last matching listener's result, or null when none
					// matched.
					result = method.invoke(listener, args);
				} catch (InvocationTargetException e) {
					// The listener's own exception is rethrown unwrapped, and the remaining
					// listeners are not called.
					throw e.getCause();
				}
			}
		}
		return result;
	}

}
