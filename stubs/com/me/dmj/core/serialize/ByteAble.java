// Stand-in of the host server's contract of objects with a byte form.
package com.me.dmj.core.serialize;

import java.io.IOException;

public interface ByteAble {
    default Byter byteObj() throws IOException {
        return new Byter(this);
    }
}
