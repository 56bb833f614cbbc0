/*
 * Runs the in-game shop for six paid items. The constructor reads the billing tables from a
 * bundled binary resource, prefixes the order contents with channel or device fields, restores
 * saved purchases and counters from a record store, and writes digits into each item's prompt
 * text. selectItem opens the confirmation panel for one item. handleKey then moves menuState from
 * prompt to paying to success or failure, running the payment on its own thread, and paint draws
 * the current message and soft-key labels. After a payment succeeds, the state is saved and
 * applyItem grants the item, while goBack leaves the shop. All state lives in static fields, so
 * the constructor must run before selectItem, handleKey or buildTexts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ShopMenu {

    /**
     * Created in the constructor before buildContents, which reads five of its values when
     * channelFlag is 0.
     */
    private static DeviceInfo deviceInfo;
    /**
     * Only set when channelFlag is 3, inside buildContents.
     */
    public static AppProperties channelInfo;
    /**
     * Read from the resource; entry i is decoded with passwords[i] into numbers[i], so the
     * resource must hold at least as many numbers as passwords.
     */
    public static String[] encodedNumbers;

    public static String[] passwords;

    /**
     * Result of xorDecode for each password index.
     */
    public static String[] numbers;

    /**
     * Only channels[0] is used, as the prefix that buildContents puts in front of each content
     * string.
     */
    public static String[] channels;

    /**
     * Loaded from the resource and then rewritten once by buildContents; calling buildContents
     * again would prepend the prefix a second time.
     */
    public static String[] contents;

    /**
     * Only prices[0] is used: it is the unit price that buildTexts divides each fee by, and a
     * value of zero or less makes buildTexts do nothing.
     */
    public static int[] prices;

    /**
     * Fee per item, indexed like texts and selectedIndex; the payment call passes ten times this
     * value.
     */
    public static int[] fees;

    public static int[] doIndexes;

    /**
     * Per item, [0] holds the message count and [1] the price per message, both filled by
     * buildTexts.
     */
    public static int[][] feeSplit;

    /**
     * An item whose entry is false still shows its prompt in selectItem, but selectItem does not
     * change the game state.
     */
    public static boolean[] valid;

    /**
     * Each outer entry holds a resource-given number of rows, each row exactly two ints.
     */
    public static int[][][] results;

    /**
     * Only services[0] is used; buildTexts appends it to every item text.
     */
    public static String[] services;

    public static String[] updates;

    /**
     * Prompt text per item; the letters S, N and P are placeholders that buildTexts replaces with
     * digits.
     */
    public static String[] texts;

    /**
     * Entries that start with '#' are set to null while loading, and openUrl skips them.
     */
    public static String[] recommends;

    /**
     * Read as the last int of the resource; selects the branch that buildContents uses to build
     * the content prefix.
     */
    public static int channelFlag;

    private static String resourcePath = "/bin/l1.bin";

    /**
     * True when deviceInfo reports unit mode 1; buildTexts then charges each fee as one message
     * instead of splitting it by the unit price.
     */
    private static boolean singleUnit = false;

    /**
     * Saved as the first byte of the record; applyItem raises it by one for item 2.
     */
    public static byte progress;

    /**
     * itemNames, purchaseMessages and isPersistent are parallel six-entry tables indexed by
     * selectedIndex.
     */
    public static final String[] itemNames = {"游戏关卡", "死亡复活", "双倍能量管", "惊人爆发", "必杀激活", "角色激活"};

    public static final String[] purchaseMessages = {"感谢支持正版，您已经成功激活整个正版游戏“超级忍者龟4”!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以继续后续的关卡了！", "感谢支持正版，您已经购买了“死亡复活”& 复活后将会获得300能量，然后选择提升3次能力，之后将会有一段无敌时间，你可以给敌人点颜色瞧瞧了", "感谢支持正版，您已经购买了“双倍能量管”&所有拾取获得的能量管和关卡结束奖励的能量管获得量将为双倍，为避免不正常退出游戏,造成购买丢失,请及时存档！", "感谢支持正版，您已经购买了“惊人爆发”&所有披萨效果将会持续一段时间，现在好好的利用这段时间把敌人揍扁吧！！ ", "感谢支持正版，您已经购买了“必杀激活”&现在可以使用两个角色的全部必杀了", "感谢支持正版，您已经购买了“角色激活”& 现在可以使用另外一个角色钢叉了"};

    /**
     * A true entry marks a purchase kept in owned and saved; a false entry is reported through
     * PaymentService.recordPurchase instead.
     */
    public static final boolean[] isPersistent = {true, false, false, false, true, true};

    public static byte selectedIndex;

    /**
     * Restored by loadState, and set to true for persistent items after a successful payment.
     */
    public static boolean[] owned = new boolean[6];

    /**
     * Saved and loaded with the other state; selectItem resets an item's entry to zero when it
     * skips the ownership check.
     */
    private static byte[] counts = new byte[6];

    private static String recordStoreName = "SJL_FEE";

    private static int savedValue = 0;

    /**
     * payKey and exitKey are the key codes compared against the absolute value of pendingKey in
     * handleKey and scroll.
     */
    private static int payKey = 6;

    private static int exitKey = 7;

    public static boolean hideOk = false;

    /**
     * 0 means the prompt is shown, 1 means paying, 2 means success and 3 means failure; handleKey
     * and paint branch on it.
     */
    public static int menuState;

    /**
     * Text drawn in the panel; showMessage keeps the old text when it is given null.
     */
    public static String message;

    /**
     * Guards the payment thread so that state 1 starts it only once until a retry or exit sets
     * this back to true.
     */
    public static boolean canStartPayment = true;

    /**
     * Written by the payment thread and read inside the same thread.
     */
    public static boolean paySucceeded;

    /**
     * Set elsewhere; handleKey reads its absolute value and clears it to zero, so each key press
     * is handled only once.
     */
    public static int pendingKey;

    public static short panelW;

    public static short panelH;

    /**
     * panelX and panelY centre the panel on a 176 by 208 screen each time paint runs.
     */
    public static short panelX;

    public static short panelY;

    /**
     * Text rectangle as x, y, width and height, built on the first paint from that call's panel
     * size and reused afterwards.
     */
    public static short[] textArea;

    public static final int lineHeight;

    /**
     * Scroll range of the text; scrollPos runs from -scrollMax to 0, and the scroll bar and scroll
     * keys are only active while scrollMax is above zero.
     */
    public static int scrollMax;

    public static int scrollPos;

    /**
     * Builds the prefix for each content string from channelFlag, which loadResources must already
     * have read. Flag 0 adds channels[0] and five device values only when singleUnit is false,
     * flag 3 adds the AppProperties fields, and any other flag adds channels[0] alone.
     */
    private void buildContents() {
        switch (channelFlag) {
            case 0: {
                if (!singleUnit) {
                    for (int i = 0; i < ShopMenu.contents.length; ++i) {
                        ShopMenu.contents[i] = String.valueOf(ShopMenu.channels[0]) + ShopMenu.deviceInfo.getFirstValue() + " " + ShopMenu.deviceInfo.getSecondValue() + " " + ShopMenu.deviceInfo.getFourthValue() + " " + ShopMenu.deviceInfo.getThirdValue() + " " + ShopMenu.deviceInfo.getFifthValue() + " " + ShopMenu.contents[i];
                        System.out.println("strContents[" + i + "] " + ShopMenu.contents[i]);
                    }
                    break;
                }
                break;
            }
            case 3: {
                // The AppProperties object is created here, so channelInfo stays null unless this
                // branch runs.
                channelInfo = new AppProperties(CMIDlet.instance);
                for (int i = 0; i < ShopMenu.contents.length; ++i) {
                    ShopMenu.contents[i] = String.valueOf(ShopMenu.contents[0]) + channelInfo.getChannelFirst() + " " + channelInfo.getChannelSecond() + " " + channelInfo.getChannelInt() + " " + "381" + " " + channelInfo.getReserve() + " " + ShopMenu.contents[i];
                    System.out.println("strContents[" + i + "] " + ShopMenu.contents[i]);
                }
                break;
            }
            default: {
                for (int i = 0; i < ShopMenu.contents.length; ++i) {
                    ShopMenu.contents[i] = String.valueOf(ShopMenu.channels[0]) + ShopMenu.contents[i];
                    System.out.println("strContents[" + i + "] " + ShopMenu.contents[i]);
                }
                break;
            }
        }
    }

    /**
     * Writes progress, six owned flags, six counts, savedValue and then every gameValues entry
     * whose kind is 0, as a short. loadState reads the fields back in this same order, so any
     * change here must also be made there.
     */
    public static final void saveState() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, false);
        } catch (Exception e) {
        }
        // When the store does not exist yet, it is created with a one-byte placeholder, so that
        // setRecord(1) below has a record 1 to overwrite.
        if (rs == null) {
            try {
                rs = RecordStore.openRecordStore(recordStoreName, true);
                byte[] buf = new byte[]{0};
                rs.addRecord(buf, 0, buf.length);
            } catch (Exception e) {
            }
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            try {
                // If a write fails, the exception is printed and the partial buffer is still
                // stored.
                out.writeByte(progress);
                for (int i = 0; i < 6; ++i) {
                    out.writeBoolean(owned[i]);
                }
                for (int i = 0; i < 6; ++i) {
                    out.writeByte(counts[i]);
                }
                out.writeInt(savedValue);
                for (int i = 0; i < GameConstants.gameValues.length; ++i) {
                    if (GameConstants.valueKinds[i] == 0) {
                        out.writeShort(GameConstants.gameValues[i]);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            out.close();
            byte[] buf = baos.toByteArray();
            // Record 1 is replaced as a whole on every save; the store keeps only one record.
            rs.setRecord(1, buf, 0, buf.length);
            rs.closeRecordStore();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1 in the same field order that saveState writes it. It returns at once if the
     * store is missing, and any read failure leaves the fields read so far in place and drops the
     * rest without notice.
     */
    private void loadState() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rs == null) {
            return;
        }
        try {
            byte[] buf = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream in = new DataInputStream(bais);
            ShopMenu.progress = in.readByte();
            for (int i = 0; i < 6; ++i) {
                ShopMenu.owned[i] = in.readBoolean();
            }
            for (int i = 0; i < 6; ++i) {
                ShopMenu.counts[i] = in.readByte();
            }
            ShopMenu.savedValue = in.readInt();
            for (int i = 0; i < GameConstants.gameValues.length; ++i) {
                if (GameConstants.valueKinds[i] == 0) {
                    // Only entries of kind 0 are read back, which matches the entries that
                    // saveState skipped or wrote.
                    GameConstants.gameValues[i] = in.readShort();
                }
            }
            in.close();
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * The order matters: deviceInfo and singleUnit must exist before buildContents and buildTexts,
     * and loadResources must fill the tables and channelFlag before either of those runs.
     */
    public ShopMenu() {
        ShopMenu.deviceInfo = new DeviceInfo(CMIDlet.instance);
        ShopMenu.singleUnit = ShopMenu.deviceInfo.getUnitMode() == 1;
        this.loadResources();
        this.buildContents();
        this.loadState();
        buildTexts();
    }

    /**
     * For each item it replaces every S, N and P in the text with one character: the leading digit
     * of the fee, the message count and the price per message. It also stores the count and price
     * in feeSplit and appends services[0]. For example, with fee 8 and prices[0] 2, the else
     * branch gives count 4 and price 2, so S, N and P become 8, 4 and 2.
     */
    public static final void buildTexts() {
        // Returning here also avoids dividing by a zero unit price below.
        if (ShopMenu.prices[0] <= 0) {
            return;
        }
        for (int i = 0; i < ShopMenu.texts.length; ++i) {
            if (ShopMenu.singleUnit) {
                // Only the first character of the number is used, so a fee of 12 puts a 1 in place
                // of S.
                final char feeDigit = new StringBuffer().append("").append(ShopMenu.fees[i]).toString().charAt(0);
                ShopMenu.texts[i] = ShopMenu.texts[i].replace('S', feeDigit);
                // In single-unit mode the whole fee is one message: the count is 1 and the price
                // equals the fee.
                final int iCount = 1;
                final char countDigit = new StringBuffer().append("").append(iCount).toString().charAt(0);
                ShopMenu.texts[i] = ShopMenu.texts[i].replace('N', countDigit);
                ShopMenu.feeSplit[i][0] = iCount;
                final int iPrice = ShopMenu.fees[i];
                final char priceDigit = new StringBuffer().append("").append(iPrice).toString().charAt(0);
                ShopMenu.texts[i] = ShopMenu.texts[i].replace('P', priceDigit);
                ShopMenu.feeSplit[i][1] = iPrice;
                ShopMenu.texts[i] = new StringBuffer().append(ShopMenu.texts[i]).append(ShopMenu.services[0]).toString();
                System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(ShopMenu.texts[i]).toString());
            } else {
                final char feeDigit = new StringBuffer().append("").append(ShopMenu.fees[i]).toString().charAt(0);
                ShopMenu.texts[i] = ShopMenu.texts[i].replace('S', feeDigit);
                // A fee above the unit price is split into several messages of the unit price
                final int iCount = ((ShopMenu.fees[i] >= ShopMenu.prices[0]) ? (ShopMenu.fees[i] / ShopMenu.prices[0]) : 1);
                final char countDigit = new StringBuffer().append("").append(iCount).toString().charAt(0);
                ShopMenu.texts[i] = ShopMenu.texts[i].replace('N', countDigit);
                ShopMenu.feeSplit[i][0] = iCount;
                // A fee below the unit price is sent as one message of the fee itself; for
                // example, fee 1 with unit price 2 gives count 1 and price 1.
                final int iPrice = (ShopMenu.fees[i] >= ShopMenu.prices[0]) ? ShopMenu.prices[0] : ShopMenu.fees[i];
                final char priceDigit = new StringBuffer().append("").append(iPrice).toString().charAt(0);
                ShopMenu.texts[i] = ShopMenu.texts[i].replace('P', priceDigit);
                ShopMenu.feeSplit[i][1] = iPrice;
                ShopMenu.texts[i] = new StringBuffer().append(ShopMenu.texts[i]).append(ShopMenu.services[0]).toString();
                System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(ShopMenu.texts[i]).toString());
            }
        }
    }

    /**
     * Reads the resource as a fixed sequence of blocks, each an int count followed by that many
     * entries. The order is numbers, passwords, channels, contents, prices, fees, doIndexes,
     * valid, results, services, updates, texts and recommends, then a final int for channelFlag.
     * An exception stops reading and is only printed, so every later table stays null.
     */
    private void loadResources() {
        final DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(ShopMenu.resourcePath));
        try {
            final int number_len = dis.readInt();
            System.out.println(new StringBuffer().append("number len =").append(number_len).toString());
            ShopMenu.encodedNumbers = new String[number_len];
            for (int i = 0; i < number_len; ++i) {
                ShopMenu.encodedNumbers[i] = dis.readUTF();
                System.out.println(new StringBuffer().append("number=").append(ShopMenu.encodedNumbers[i]).toString());
            }
            final int password_len = dis.readInt();
            System.out.println(new StringBuffer().append("password len =").append(password_len).toString());
            ShopMenu.passwords = new String[password_len];
            ShopMenu.numbers = new String[password_len];
            for (int i = 0; i < password_len; ++i) {
                ShopMenu.passwords[i] = dis.readUTF();
                // Entry i of encodedNumbers is decoded with the password of the same index.
                ShopMenu.numbers[i] = xorDecode(ShopMenu.encodedNumbers[i], ShopMenu.passwords[i]);
            }
            final int len = dis.readInt();
            System.out.println(new StringBuffer().append("chanel len =").append(len).toString());
            ShopMenu.channels = new String[len];
            for (int i = 0; i < len; ++i) {
                ShopMenu.channels[i] = dis.readUTF();
                System.out.println(new StringBuffer().append("chanel=").append(ShopMenu.channels[i]).toString());
            }
            final int contents_len = dis.readInt();
            ShopMenu.contents = new String[contents_len];
            System.out.println(new StringBuffer().append("contents len =").append(contents_len).toString());
            for (int i = 0; i < contents_len; ++i) {
                ShopMenu.contents[i] = dis.readUTF();
                System.out.println(new StringBuffer().append("contents[").append(i).append("]=").append(ShopMenu.contents[i]).toString());
            }
            final int p_len = dis.readInt();
            ShopMenu.prices = new int[p_len];
            System.out.println(new StringBuffer().append("price len =").append(p_len).toString());
            for (int i = 0; i < p_len; ++i) {
                ShopMenu.prices[i] = dis.readInt();
                System.out.println(new StringBuffer().append("price[").append(i).append("]").append(" = ").append(ShopMenu.prices[i]).append(" ").toString());
            }
            final int f_len = dis.readInt();
            ShopMenu.fees = new int[f_len];
            // feeSplit is sized with fees so that buildTexts has a two-int slot for each fee.
            ShopMenu.feeSplit = new int[f_len][2];
            System.out.println(new StringBuffer().append("fee len =").append(f_len).toString());
            for (int i = 0; i < f_len; ++i) {
                ShopMenu.fees[i] = dis.readInt();
                System.out.println(new StringBuffer().append("fee[").append(i).append("]").append(" = ").append(ShopMenu.fees[i]).append(" ").toString());
            }
            final int do_index_len = dis.readInt();
            ShopMenu.doIndexes = new int[do_index_len];
            System.out.println(new StringBuffer().append("doIndex len =").append(do_index_len).toString());
            for (int i = 0; i < do_index_len; ++i) {
                ShopMenu.doIndexes[i] = dis.readInt();
                System.out.println(new StringBuffer().append("doIndex[").append(i).append("]").append(" = ").append(ShopMenu.doIndexes[i]).append(" ").toString());
            }
            final int v_len = dis.readInt();
            ShopMenu.valid = new boolean[v_len];
            System.out.println(new StringBuffer().append("boolValid len = ").append(v_len).toString());
            for (int i = 0; i < v_len; ++i) {
                ShopMenu.valid[i] = dis.readBoolean();
                System.out.println(new StringBuffer().append("VALID[").append(i).append("]=").append(ShopMenu.valid[i]).toString());
            }
            final int r_len = dis.readInt();
            ShopMenu.results = new int[r_len][][];
            System.out.println(new StringBuffer().append("RESULT len =").append(r_len).toString());
            for (int i = 0; i < ShopMenu.results.length; ++i) {
                final int rowCount = dis.readInt();
                // Each row of results holds two ints, read in row order.
                ShopMenu.results[i] = new int[rowCount][2];
                for (int j = 0; j < ShopMenu.results[i].length; ++j) {
                    for (int l = 0; l < ShopMenu.results[i][j].length; ++l) {
                        ShopMenu.results[i][j][l] = dis.readInt();
                        System.out.print(new StringBuffer().append("RESULT[").append(i).append("]").append("[").append(j).append("]").append("[").append(l).append("] =").append(ShopMenu.results[i][j][l]).append("   ").toString());
                    }
                }
            }
            final int s_len = dis.readInt();
            ShopMenu.services = new String[s_len];
            System.out.println(new StringBuffer().append("strServices len =").append(s_len).toString());
            for (int i = 0; i < s_len; ++i) {
                ShopMenu.services[i] = dis.readUTF();
                System.out.println(new StringBuffer().append("strServices[").append(i).append("]=").append(ShopMenu.services[i]).toString());
            }
            final int u_len = dis.readInt();
            ShopMenu.updates = new String[u_len];
            System.out.println(new StringBuffer().append("strUpdate len =").append(u_len).toString());
            for (int i = 0; i < u_len; ++i) {
                ShopMenu.updates[i] = dis.readUTF();
                System.out.println(new StringBuffer().append("strUpdate[").append(i).append("]=").append(ShopMenu.updates[i]).toString());
            }
            final int t_len = dis.readInt();
            ShopMenu.texts = new String[t_len];
            System.out.println(new StringBuffer().append("texts len =").append(t_len).toString());
            for (int i = 0; i < t_len; ++i) {
                ShopMenu.texts[i] = dis.readUTF();
                System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(ShopMenu.texts[i]).toString());
            }
            final int re_len = dis.readInt();
            ShopMenu.recommends = new String[re_len];
            System.out.println(new StringBuffer().append("strRecommand len =").append(re_len).toString());
            for (int i = 0; i < re_len; ++i) {
                ShopMenu.recommends[i] = dis.readUTF();
                System.out.println(new StringBuffer().append("strRecommand[").append(i).append("]=").append(ShopMenu.recommends[i]).toString());
                // Entries marked with a leading '#' are set to null here, so openUrl never passes
                // them on.
                if (ShopMenu.recommends[i].charAt(0) == '#') {
                    ShopMenu.recommends[i] = null;
                }
            }
            if (ShopMenu.recommends[0] != null) {
                ShopMenu.recommends[0].indexOf("#");
            }
            if (ShopMenu.recommends[6] != null) {
                ShopMenu.recommends[6].indexOf("#");
            }
            // channelFlag is assigned inside this print statement; it is the last value in the
            // resource.
            System.out.println(new StringBuffer().append("CHANNEL_FLAG=======").append(ShopMenu.channelFlag = dis.readInt()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Every byte of the number is XORed with each byte of the password in turn
    private static final String xorDecode(final String sNumber, final String sPassword) {
        final byte[] numBytes = sNumber.getBytes();
        final byte[] pwdBytes = sPassword.getBytes();
        // XORing every password byte in turn has the same effect as XORing once with the XOR of
        // all the password bytes.
        for (int i = 0; i < numBytes.length; ++i) {
            for (int j = 0; j < pwdBytes.length; ++j) {
                numBytes[i] ^= pwdBytes[j];
            }
        }
        return new String(numBytes);
    }

    /**
     * Hands recommends[index] to platformRequest. A null entry (one that loadResources cleared)
     * throws inside the try, so nothing is requested and the exception is printed.
     */
    public static final void openUrl(final int index) {
        try {
            if (!ShopMenu.recommends[index].startsWith("#")) {
                CMIDlet.instance.platformRequest(ShopMenu.recommends[index]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the prompt for one item in state 0 with its text, after clearing keys and scroll. For
     * an invalid item it stops there. When bCheckOwned is true, it enters game state 19 only if
     * the item is not owned. Otherwise it resets the item's count and always enters state 19.
     */
    public static final void selectItem(final byte index, final boolean bCheckOwned) {
        ShopMenu.selectedIndex = index;
        KeyInput.clearKeys();
        KeyInput.emptyKey = 0;
        ShopMenu.scrollPos = 0;
        ShopMenu.canStartPayment = true;
        showMessage(0, ShopMenu.texts[ShopMenu.selectedIndex], false);
        if (!ShopMenu.valid[ShopMenu.selectedIndex]) {
            return;
        }
        if (bCheckOwned) {
            if (!ShopMenu.owned[index]) {
                GameConstants.changeState((byte) 19);
            }
            return;
        }
        ShopMenu.counts[ShopMenu.selectedIndex] = 0;
        GameConstants.changeState((byte) 19);
    }

    /**
     * Sets the panel state and its OK-label flag. A null sMsg leaves the current message in place,
     * which lets callers change state without changing the text.
     */
    public static final void showMessage(final int state, final String sMsg, final boolean bHideOk) {
        ShopMenu.menuState = state;
        if (sMsg != null) {
            ShopMenu.message = null;
            ShopMenu.message = sMsg;
        }
        ShopMenu.hideOk = bHideOk;
    }

    /**
     * Pads values up to 9 with a leading zero: 0 gives "00", 5 gives "05", and 11 stays "11".
     */
    private static String padTwoDigits(final int n) {
        String s = null;
        if (n <= 9) {
            s = new StringBuffer().append("0").append(n).toString();
        } else {
            s = new StringBuffer().append("").append(n).toString();
        }
        return s;
    }

    /**
     * Handles at most one key per call. When the text scrolls, key 1 and exitKey are used for
     * scrolling before the state switch, so in that case exitKey scrolls instead of going back.
     * The switch then runs the menu: prompt, paying, success and failure.
     */
    public static final void handleKey() {
        int key = Math.abs(ShopMenu.pendingKey);
        ShopMenu.pendingKey = 0;
        if (ShopMenu.scrollMax > 0 && scroll(key)) {
            return;
        }
        switch (ShopMenu.menuState) {
            case 0: {
                if (key == ShopMenu.payKey) {
                    // Moving to state 1 hides the OK label; the payment itself starts on the next
                    // handleKey call.
                    showMessage(1, "付费中请稍等...", true);
                    KeyInput.clearKeys();
                    break;
                } else if (key == ShopMenu.exitKey) {
                    KeyInput.clearKeys();
                    goBack();
                    break;
                }
                break;
            }
            case 1: {
                // Starts the payment thread on the first handleKey call in state 1, whatever the
                // key; the flag stops later calls from starting a second payment.
                if (ShopMenu.canStartPayment) {
                    ShopMenu.canStartPayment = false;
                    new Thread() {
                        public final void run() {
                            // The item's code is selectedIndex + 1 formatted as two digits, so
                            // item 0 is sent as "01". The amount passed is ten times the fee.
                            ShopMenu.paySucceeded = PaymentService.pay(CMIDlet.instance, CMIDlet.display, ShopMenu.texts[ShopMenu.selectedIndex], "191", "19", ShopMenu.formatTwoDigits(ShopMenu.selectedIndex + 1), "01", ShopMenu.fees[ShopMenu.selectedIndex] * 10);
                            if (ShopMenu.paySucceeded) {
                                if (!ShopMenu.isPersistent[ShopMenu.selectedIndex]) {
                                    PaymentService.recordPurchase(ShopMenu.formatTwoDigits(ShopMenu.selectedIndex + 1), 0);
                                } else {
                                    ShopMenu.owned[ShopMenu.selectedIndex] = true;
                                }
                                // The state is saved before the success message appears, so the
                                // purchase is stored even if the player never confirms the
                                // message.
                                saveState();
                                showMessage(2, ShopMenu.purchaseMessages[ShopMenu.selectedIndex], true);
                            } else {
                                showMessage(3, "很遗憾，付费失败", false);
                            }
                        }
                    }.start();
                    break;
                }
                break;
            }
            case 2: {
                // In state 2 only exitKey goes on, and it grants the item through applyItem.
                if (key == ShopMenu.exitKey) {
                    KeyInput.clearKeys();
                    applyItem();
                    break;
                }
                break;
            }
            case 3: {
                // A retry returns to the prompt and allows a new payment thread.
                if (key == ShopMenu.payKey) {
                    ShopMenu.canStartPayment = true;
                    showMessage(0, ShopMenu.texts[ShopMenu.selectedIndex], false);
                    KeyInput.clearKeys();
                    break;
                } else if (key == ShopMenu.exitKey) {
                    ShopMenu.canStartPayment = true;
                    KeyInput.clearKeys();
                    goBack();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Clears the screen and draws any overlay and the panel. It then draws the message, with a
     * scroll bar when the text scrolls, and two soft-key labels: retry and back in state 3,
     * confirm and back otherwise. hideOk hides the left label.
     */
    public static final void paint(final Graphics g, final short w, final short h) {
        GameConstants.clearScreen(g, 0);
        if (GameConstants.overlay != null) {
            GameConstants.drawOverlay(g);
        }
        ShopMenu.panelW = w;
        ShopMenu.panelH = h;
        // For example, w 160 and h 120 give panelX (176-160)/2 = 8 and panelY (208-120)/2 = 44.
        ShopMenu.panelX = (short) ((176 - ShopMenu.panelW) / 2);
        ShopMenu.panelY = (short) ((208 - ShopMenu.panelH) / 2);
        g.setFont(Layout.font);
        final short bar = 28;
        HudState.drawPanel(g, bar);
        if (ShopMenu.textArea == null) {
            // Text area is inset 10 pixels left and right and 5 from the top, and leaves three
            // line heights at the bottom for the labels.
            ShopMenu.textArea = new short[]{(short) (ShopMenu.panelX + 10), (short) (ShopMenu.panelY + 5), (short) (ShopMenu.panelW - 20), (short) (ShopMenu.panelH - Layout.lineHeight * 3)};
        }
        if (ShopMenu.message != null) {
            if (ShopMenu.scrollMax > 0) {
                // The bar sits 3 pixels to the right of the text area; it is 6 wide and 15 shorter
                // than the text area.
                drawScrollBar(g, new int[]{ShopMenu.textArea[0] + ShopMenu.textArea[2] + 3, ShopMenu.textArea[1] + 5, 6, ShopMenu.textArea[3] - 15});
            }
            TextDraw.drawText(g, ShopMenu.message, bar, 3, 17, 62203, -1, 0);
        }
        final String[] sActions = {"确认", "返回", "重试", "返回"};
        if (3 == ShopMenu.menuState) {
            if (!ShopMenu.hideOk) {
                TextDraw.drawText(g, sActions[2], bar, 4, 20, 62203, -1, 0);
            }
            TextDraw.drawText(g, sActions[3], bar, 5, 20, 62203, -1, 0);
        } else {
            if (!ShopMenu.hideOk) {
                TextDraw.drawText(g, sActions[0], bar, 4, 20, 62203, -1, 0);
            }
            TextDraw.drawText(g, sActions[1], bar, 5, 20, 62203, -1, 0);
        }
    }

    private static void drawScrollBar(final Graphics g, final int[] rect) {
        g.setColor(16776960);
        g.drawRect(rect[0], rect[1], rect[2], rect[3]);
        g.fillRect(rect[0], rect[1] + Math.abs(ShopMenu.scrollPos * (rect[3] - ShopMenu.lineHeight) / ShopMenu.scrollMax), rect[2], ShopMenu.lineHeight);
        g.fillTriangle(rect[0], rect[1] - 1, rect[0] + rect[2] / 2, rect[1] - rect[2] - 1, rect[0] + rect[2], rect[1] - 1);
        g.fillTriangle(rect[0], rect[1] + rect[3] + 2, rect[0] + rect[2] / 2, rect[1] + rect[3] + 2 + rect[2], rect[0] + rect[2], rect[1] + rect[3] + 2);
    }

    /**
     * Key 1 moves the text 10 pixels toward the top, stopping at 0; exitKey moves it 10 toward the
     * end, stopping at -scrollMax. For example, with scrollMax 25 and scrollPos -20, the test 20
     * >= 15 holds, so exitKey sets scrollPos to -25.
     */
    private static boolean scroll(final int key) {
        if (key == 1) {
            ShopMenu.scrollPos = ((ShopMenu.scrollPos + 10 >= 0) ? 0 : (ShopMenu.scrollPos + 10));
            return true;
        }
        if (key == ShopMenu.exitKey) {
            ShopMenu.scrollPos = ((-ShopMenu.scrollPos >= ShopMenu.scrollMax - 10) ? (-ShopMenu.scrollMax) : (ShopMenu.scrollPos - 10));
            return true;
        }
        return false;
    }

    /**
     * Grants the effect of the paid item named by selectedIndex, usually by returning to
     * lastState; the revive item (1) instead restores the player and enters state 4.
     */
    public static final void applyItem() {
        switch (ShopMenu.selectedIndex) {
            case 0: {
                GameConstants.changeState(GameConstants.lastState);
                GameConstants.gameValues[7] = 1;
                break;
            }
            case 1: {
                // The revive copies stats[3] into stats[2] and stats[5] into stats[4], adds 300
                // energy as the purchase message promises, and sets a 200-tick invincible time.
                Effect.invincibleTime = 200;
                GameConstants.player.clearFlag(8192);
                GameConstants.player.setFlag(16);
                GameConstants.player.setFlag(8);
                GameConstants.player.stats[2] = GameConstants.player.stats[3];
                GameConstants.player.stats[4] = GameConstants.player.stats[5];
                GameConstants.player.setAction((short) 0);
                GameConstants.player.addEnergy(300);
                GameConstants.changeState((byte) 4);
                break;
            }
            case 2: {
                // progress is a byte that saveState stores, so this increase lasts only once it is
                // saved.
                ++ShopMenu.progress;
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
            case 3: {
                // Creates items 2 to 6 of type 1, adds each to the first actor and uses it at
                // once.
                for (int i = 2; i < 7; ++i) {
                    final Item item = Item.create((short) 1, (short) i);
                    GameConstants.actors[0].addItem(item, true);
                    GameConstants.actors[0].useItem(item);
                }
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
            case 4: {
                for (int i = 0; i < 4; ++i) {
                    GameConstants.player.skills[i].unlock();
                }
                HudState.tipText = "为保证您的利益，请及时存档";
                HudState.showTip = true;
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
            case 5: {
                HudState.menuIndex = 0;
                MenuScreen.homeIndex = 0;
                MenuScreen.screenMode = 1;
                MenuScreen.enterLoading();
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
        }
        KeyInput.clearKeys();
    }

    /**
     * Leaves the shop for the selected item. Most items return to lastState. For the revive item,
     * backing out of the prompt ends the game and enters state 2, while backing out from any other
     * state reopens the revive prompt.
     */
    public static final void goBack() {
        switch (ShopMenu.selectedIndex) {
            case 0: {
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
            case 1: {
                if (ShopMenu.menuState == 0) {
                    GameConstants.finishGame();
                    GameConstants.changeState((byte) 2);
                    break;
                }
                // isPersistent[1] is false, so selectItem resets the count and enters state 19
                // again.
                selectItem((byte) 1, ShopMenu.isPersistent[1]);
                break;
            }
            case 2: {
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
            case 3: {
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
            case 4: {
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
            case 5: {
                GameConstants.changeState(GameConstants.lastState);
                break;
            }
        }
        KeyInput.clearKeys();
    }

    public static final String formatTwoDigits(final int n) {
        return padTwoDigits(n);
    }

    static {
        textArea = null;
        // lineHeight is copied from Layout once, when the class is first initialised.
        lineHeight = Layout.lineHeight;
        scrollMax = 0;
        scrollPos = 0;
    }
}
