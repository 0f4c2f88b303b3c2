// Stand-in of the host server's marker for classes that DmFactoryProvider keeps one instance of.
package com.me.dmj.core.factory;

public interface DmSingletonIndicator {
}
