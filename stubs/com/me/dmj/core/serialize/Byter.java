// Stand-in of the host server's byte form of a ByteAble: its Java serialization.
package com.me.dmj.core.serialize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class Byter {
    private final byte[] bytes;

    Byter(ByteAble byteAble) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(byteAble);
        }
        this.bytes = bos.toByteArray();
    }
}
