// Stand-in of the host server's registration contract of a plug-in.
package com.me.dmj.core.factory;

import java.util.List;

public interface DmFactoryRegApi {
    List<Class<? extends DmSingletonIndicator>> getSingletonClasses();

    List<String> getSingletonClassesStr();

    default void register() {
    }
}
