// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers; not the library's code.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	/**
	 * 给 holder 的 @ViewInject 字段赋值 root.findViewById(id), 把 @OnClick 方法设为对应 view 的点击监听
	 */
	public static void inject(final Object holder, View root) {
		// Only @ViewInject fields and @OnClick methods are handled in this stub, while xUtils also
		// injects its other annotations, such as @ResInject and the other event types.
		try {
			for (Field field : holder.getClass().getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					field.setAccessible(true);
					field.set(holder, root.findViewById(viewInject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method method : holder.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick != null) {
				method.setAccessible(true);
				for (int id : onClick.value()) {
					root.findViewById(id).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(holder, v);
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
