// Stand-in for an NFC tag, a device that can't be had here: a MIFARE Ultralight or Classic 1K tag
// whose memory is given as bytes. Its tag service answers as the NFC controller does (connect,
// Ultralight READ 0x30 of four pages, Classic AUTH 0x60/0x61 with any key and READ 0x30 of one
// block), so the framework's android.nfc.tech classes read it as on a phone.
package standin.nfc;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;

public final class StandInTag {

    private StandInTag() { }

    /** An Ultralight tag; memory from page 0, 4 bytes a page. Null memory: every AUTH and READ fails. */
    public static Tag ultralight(byte[] memory) { return tag(TagTechnology.MIFARE_ULTRALIGHT, (short) 0x00, memory, 4); }

    /** A Classic 1K tag; memory from block 0, 16 bytes a block. Null memory: every AUTH and READ fails. */
    public static Tag classic(byte[] memory) { return tag(TagTechnology.MIFARE_CLASSIC, (short) 0x08, memory, 16); }

    private static Tag tag(int tech, short sak, byte[] memory, int unitSize) {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, sak);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] { 0x44, 0x00 });
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive": return transceive((byte[]) args[1], memory, unitSize);
                        case "isTagUpToDate": case "isPresent": return true;
                        default: return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // The id's first byte 0x04 names NXP, the maker of MIFARE chips.
        byte[] id = { 0x04, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC };
        Tag tag = new Tag(id, new int[] { TagTechnology.NFC_A, tech }, new Bundle[] { nfcA, new Bundle() }, 1, 0L, service);
        // Under Robolectric, BasicTagTechnology.connect only sets a flag and never reaches the
        // service, so the tag comes already connected through its MIFARE technology.
        tag.setConnectedTechnology(tech);
        return tag;
    }

    private static TransceiveResult transceive(byte[] command, byte[] memory, int unitSize) {
        int code = command[0] & 0xff;
        if (memory != null && (code == 0x60 || code == 0x61))
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
        if (memory == null || code != 0x30)
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        byte[] answer = new byte[16];
        int from = (command[1] & 0xff) * unitSize;
        System.arraycopy(memory, from, answer, 0, Math.max(0, Math.min(16, memory.length - from)));
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
    }
}
