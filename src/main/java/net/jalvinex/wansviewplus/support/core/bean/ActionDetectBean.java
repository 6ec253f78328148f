/*
 * Serializable holder for a detection setting and its time-window policies. deepClone copies it
 * through a Java serialization round trip, and initPolicies supplies three default policies when
 * none are set.
 */
package net.jalvinex.wansviewplus.support.core.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionDetectBean implements Serializable {
    public String enable;
    public int retriggerTime;
    public int respondMode;
    public String backupToLocalStor;
    public int clipEndMode;
    public long expireAt;
    public int susceptiveness;
    public int clipLength;
    public List<Policy> policies;

    /**
     * Writes this object to a byte array and reads it back, so the copy shares no lists with the
     * original; every field type, including Policy, must be Serializable. It returns null if
     * writing or reading throws, and callers must cast the result.
     */
    public Object deepClone() {
        Object obj = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            obj = ois.readObject();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Fills in defaults only when policies is null; an existing list, even an empty one, is left
     * alone. It creates three policies numbered "1" to "3", each with enable "0": the first runs
     * from "000000" to "235959" on weekDays 1 through 7, and the other two start and end at
     * "000000" with no weekdays.
     */
    public void initPolicies() {
        if (policies == null) {
            policies = new ArrayList<>();
            Policy p1 = new Policy();
            p1.no = "1";
            p1.enable = "0";
            p1.startTime = "000000";
            p1.endTime = "235959";
            p1.weekDays = new ArrayList<>();
            p1.weekDays.add(1);
            p1.weekDays.add(2);
            p1.weekDays.add(3);
            p1.weekDays.add(4);
            p1.weekDays.add(5);
            p1.weekDays.add(6);
            p1.weekDays.add(7);

            Policy p2 = new Policy();
            p2.no = "2";
            p2.enable = "0";
            p2.startTime = "000000";
            p2.endTime = "000000";
            p2.weekDays = new ArrayList<>();

            Policy p3 = new Policy();
            p3.no = "3";
            p3.enable = "0";
            p3.startTime = "000000";
            p3.endTime = "000000";
            p3.weekDays = new ArrayList<>();

            policies.add(p1);
            policies.add(p2);
            policies.add(p3);
        }
    }

    public static class Policy implements Serializable{
        public String no;
        public String enable;
        public String startTime;
        public String endTime;
        public List<Integer> weekDays;
    }
}
