/*
 * Stand-in for the box's demultiplexer behind impl.davic.mpeg.sections.TableSectionFilterImpl:
 * the sections of the table asked for on the stream the tuner is locked on, built in DVB section
 * format from the world (PAT: PID 0, table 0x00; SDT actual: PID 0x11, table 0x42; BAT: PID 0x11,
 * table 0x4A, one section per bouquet, numbered across the bouquets, with bouquet_name_descriptor
 * 0x47 and a service_list_descriptor 0x41 per transport stream), each with its CRC_32. They are
 * handed to the filter from the box's thread after startFiltering has returned.
 */
package sim;

import impl.davic.mpeg.sections.TableSectionFilterImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(TableSectionFilterImpl.class)
public class ShadowTableSectionFilterImpl {
    @RealObject
    private TableSectionFilterImpl real;
    private volatile Future<?> delivery;

    @Implementation
    protected int native_startFiltering(int tunerId, int pid, int tableId, int sectionSize) {
        Box.Tuner t = Box.tuner(tunerId);
        if (t == null) {
            return -1;
        }
        JSONObject ts = t.status == Box.LOCK ? t.stream : null;
        List<byte[]> table = ts == null ? new ArrayList<>() : table(ts, pid, tableId);
        delivery = ShadowTuningUtils.BOX.schedule(() -> {
            for (byte[] section : table) {
                if (section.length <= sectionSize) {
                    ReflectionHelpers.callInstanceMethod(real, "onReceiveSection", ClassParameter.from(byte[].class, section));
                }
            }
        }, 50, TimeUnit.MILLISECONDS);
        return 0;
    }

    @Implementation
    protected void native_stopFiltering() {
        Future<?> f = delivery;
        if (f != null) {
            f.cancel(false);
        }
    }

    /** The sections of a table of a stream, or none. */
    static List<byte[]> table(JSONObject ts, int pid, int tableId) {
        List<byte[]> sections = new ArrayList<>();
        int tsid = ts.optInt("tsid");
        if (pid == 0 && tableId == 0x00) {
            Bytes body = new Bytes().u16(0).u16(0xE010);
            for (JSONObject s : Box.services(ts)) {
                body.u16(s.optInt("id")).u16(0xE000 | s.optInt("pmtPid"));
            }
            sections.add(section(0x00, tsid, 0, 0, body));
        } else if (pid == 0x11 && tableId == 0x42) {
            Bytes body = new Bytes().u16(ts.optInt("onid")).u8(0xFF);
            for (JSONObject s : Box.services(ts)) {
                byte[] name = s.optString("name").getBytes(StandardCharsets.UTF_8);
                Bytes d = new Bytes().u8(0x48).u8(3 + name.length).u8(s.optInt("type")).u8(0).u8(name.length).add(name);
                int ca = s.has("caSystemId") ? 0x1000 : 0;
                body.u16(s.optInt("id")).u8(0xFC).u16(0x8000 | ca | d.size()).add(d.toByteArray());
            }
            sections.add(section(0x42, tsid, 0, 0, body));
        } else if (pid == 0x11 && tableId == 0x4A) {
            JSONArray bouquets = Box.world().optJSONArray("bouquets");
            int n = bouquets == null ? 0 : bouquets.length();
            for (int i = 0; i < n; i++) {
                sections.add(bouquet(bouquets.optJSONObject(i), i, n - 1));
            }
        }
        return sections;
    }

    private static byte[] bouquet(JSONObject b, int number, int last) {
        byte[] name = b.optString("name").getBytes(StandardCharsets.UTF_8);
        Map<String, Bytes> streams = new LinkedHashMap<>();
        JSONArray services = b.optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            JSONArray s = services.optJSONArray(i);
            streams.computeIfAbsent(s.optInt(0) + "." + s.optInt(1), k -> new Bytes())
                    .u16(s.optInt(2)).u8(serviceType(s.optInt(0), s.optInt(1), s.optInt(2)));
        }
        Bytes loop = new Bytes();
        for (Map.Entry<String, Bytes> e : streams.entrySet()) {
            String[] ids = e.getKey().split("\\.");
            byte[] list = e.getValue().toByteArray();
            loop.u16(Integer.parseInt(ids[1])).u16(Integer.parseInt(ids[0])).u16(0xF000 | (list.length + 2))
                    .u8(0x41).u8(list.length).add(list);
        }
        Bytes body = new Bytes().u16(0xF000 | (name.length + 2)).u8(0x47).u8(name.length).add(name)
                .u16(0xF000 | loop.size()).add(loop.toByteArray());
        return section(0x4A, b.optInt("id"), number, last, body);
    }

    private static int serviceType(int onid, int tsid, int sid) {
        for (JSONObject ts : Box.streams()) {
            for (JSONObject s : Box.services(ts)) {
                if (ts.optInt("onid") == onid && ts.optInt("tsid") == tsid && s.optInt("id") == sid) {
                    return s.optInt("type");
                }
            }
        }
        return 1;
    }

    /** A long-form section: header, body and CRC_32; version 0, current. */
    private static byte[] section(int tableId, int extension, int number, int last, Bytes body) {
        int length = 5 + body.size() + 4;
        Bytes s = new Bytes().u8(tableId).u16((tableId == 0 ? 0xB000 : 0xF000) | length).u16(extension)
                .u8(0xC1).u8(number).u8(last).add(body.toByteArray());
        byte[] data = s.toByteArray();
        int crc = -1;
        for (byte x : data) {
            crc ^= (x & 0xFF) << 24;
            for (int k = 0; k < 8; k++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return s.u16(crc >>> 16).u16(crc & 0xFFFF).toByteArray();
    }

    private static final class Bytes extends ByteArrayOutputStream {
        Bytes u8(int v) {
            write(v);
            return this;
        }

        Bytes u16(int v) {
            return u8(v >> 8).u8(v & 0xFF);
        }

        Bytes add(byte[] b) {
            write(b, 0, b.length);
            return this;
        }
    }
}
