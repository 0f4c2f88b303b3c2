// Stand-in of the host server's byte form of a ByteAble: its Java serialization.
package com.me.dmj.core.serialize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class Byter {
    Byter(ByteAble byteAble) throws IOException {
        try (ObjectOutputStream oos = new ObjectOutputStream(new ByteArrayOutputStream())) {
            oos.writeObject(byteAble);
        }
    }
}
