// Stand-in of the host server's factory: one instance per class, made once through its
// (private) no-argument constructor, and the key -> class entries of registered plug-ins.
package com.me.dmj.core.factory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DmFactoryProvider {
    private static final Logger LOGGER = Logger.getLogger(DmFactoryProvider.class.getName());
    private static final Map<Class<?>, Object> SINGLETONS = new HashMap<>();
    private static final Map<DmFactoryKey<?>, Class<?>> REGISTRY = new ConcurrentHashMap<>();

    private DmFactoryProvider() {
    }

    public static synchronized Object getSingletonInstance(Class<?> clazz) {
        Object instance = SINGLETONS.get(clazz);
        if (instance == null) {
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot create " + clazz, ex);
            }
            SINGLETONS.put(clazz, instance);
        }
        return instance;
    }

    /** The singleton of the class registered for the key; null when none is registered. */
    public static Object getSingletonInstance(DmFactoryKey<?> key) {
        Class<?> clazz = key == null ? null : REGISTRY.get(key);
        return clazz == null ? null : getSingletonInstance(clazz);
    }

    public static void register(DmFactoryRegApi regApi) throws Exception {
        for (Method method : regApi.getClass().getMethods()) {
            if (method.isAnnotationPresent(DmFactoryRegIdentifier.class)) {
                Map.Entry<DmFactoryKey<?>, Class<?>> entry = (Map.Entry<DmFactoryKey<?>, Class<?>>) method.invoke(regApi);
                REGISTRY.put(entry.getKey(), entry.getValue());
                LOGGER.log(Level.INFO, "registered {0} -> {1}", new Object[]{entry.getKey(), entry.getValue().getName()});
            }
        }
        for (Class<? extends DmSingletonIndicator> clazz : regApi.getSingletonClasses()) {
            getSingletonInstance(clazz);
        }
        for (String className : regApi.getSingletonClassesStr()) {
            getSingletonInstance(Class.forName(className));
        }
        regApi.register();
    }
}
