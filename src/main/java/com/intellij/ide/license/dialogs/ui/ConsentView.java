package com.intellij.ide.license.dialogs.ui;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.remote.ActionHost;
import com.intellij.ide.license.dialogs.remote.CallContext;
import com.intellij.ide.remote.NotificationEntry;
import com.intellij.ide.remote.NotificationLink;
import com.intellij.ide.remote.StringTable;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.accessibility.AccessibleAnnouncerUtil;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConsentView<T extends CallContext> extends NotificationBasePanel<T> {
  @NlsContexts.DialogTitle
  @Nullable
  private final String title;
  private JLabel statusLabel;

  protected ConsentView(long secret2, @NotNull T context) {
    this(context, secret2 ^ 0x73038189e6adL, null);
  }

  ConsentView(@NotNull T context,
              @Nullable @NlsContexts.DialogTitle long secret,
              @Nullable @NlsContexts.DialogTitle String title) {
    super(context, secret ^ 0x6322b9d0a894L);
    this.title = title;
    setLayout(new BorderLayout());
  }

  @NotNull
  static JBFont createTitleFont(long secret) {
    return JBFont.regular().biggerOn(7).asBold();
  }

  void updateLabelVisibility(boolean setValue, long secret) {
    statusLabel.setVisible(setValue && statusLabel.getText() != null);
  }

  @Override
  final void buildContent(long secret) {
    JLabel titleLabel = createTitleLabel(secret ^ 0x3c3768e411d6L);
    statusLabel = titleLabel;
    add(statusLabel, decodeString(115079460 + 16295, 115079460 + 3391, (int) secret));
    JPanel contentPanel = createContentPanel(secret ^ 0x196bdf77c320L);
    add(contentPanel, decodeString(115079460 + 16294, -115079460 - 32344, (int) secret));
    JPanel bannerPanel = createWrapperPanel(secret ^ 0x250c2a14802eL, contentPanel);
    if (bannerPanel != null) {
      add(bannerPanel, decodeString(115079460 + 16293, 115079460 + 4417, (int) secret));
    }
  }

  @NotNull
  JLabel createTitleLabel(long secret) {
    JLabel label = new JLabel(title);
    label.setFont(createTitleFont(secret ^ 0xb6c1d69d3fbL));
    int top = 24;
    label.setBorder(JBUI.Borders.empty(top, tabStringStartGap(secret ^ 0x3d491c696149L), 20, 0));
    label.setVisible(false);
    return label;
  }

  @NotNull
  protected abstract JPanel createContentPanel(long secret2);

  protected boolean isExpandable() {return false;}

  @Nullable
  JPanel createWrapperPanel(@Nullable long secret, @Nullable JPanel parent) {
    JBPanel<?> result = createBannerHolder(secret ^ 0x3f8e03800ab2L);
    // An error message takes precedence over an info message; with neither, the banner area is cleared
    context.subscribe(secret ^ 0x1d7929895c82L, CallContext.ERROR_NOTIFICATION, CallContext.INFO_NOTIFICATION, pair -> {
      NotificationEntry first = (NotificationEntry)pair.first;
      NotificationEntry second = (NotificationEntry)pair.second;
      long bannerSecret = 114123673393367L ^ 0x715f03f68b16L;
      if (first != null) {
        addBanner(first, result, bannerSecret, parent, StringTable.ERROR_BANNER, EditorNotificationPanel.Status.Error);
        return;
      }
      if (second != null) {
        addBanner(second, result, bannerSecret, parent, StringTable.INFO_BANNER, EditorNotificationPanel.Status.Info);
        return;
      }
      addBanner(null, result, bannerSecret, parent, null, null);
    });
    result.setBorder(JBUI.Borders.empty(1));
    return result;
  }

  private void addBanner(@Nullable @NlsSafe NotificationEntry ui,
                         @NotNull JPanel result,
                         @Nullable
                         long secret,
                         @Nullable
                         JComponent parent,
                         @Nullable StringTable handler,
                         @Nullable EditorNotificationPanel.Status ninth) {
    result.removeAll();
    GroupLayout layout = new GroupLayout(result);
    result.setLayout(layout);
    GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
    GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
    layout.setHorizontalGroup(horizontalGroup);
    layout.setVerticalGroup(verticalGroup);
    int externalGap = isExpandable() ? 0 : tabStringStartGap(secret ^ 0x28e2f35b4820L);
    if (parent != null) {
      parent.setBorder(JBUI.Borders.empty(0, externalGap));
    }
    if (ui != null && handler != null && ninth != null) {
      int textWidth = switch (dialogSize) {
        case LARGE -> 450;
        case SMALL -> 320;
      };
      int scale = JBUI.scale(switch (dialogSize) {
        case LARGE -> 660;
        case SMALL -> 480;
      });
      String message = ui.getMessage();
      String safeHtml = HtmlChunk.raw(message)
        .wrapWith(HtmlChunk.div(decodeString(-2130018570 - 32383, 2130018570 + 7995, (int) secret) + textWidth
                                + decodeString(-2130018570 - 32390, -2130018570 - 31206, (int) secret)))
        .wrapWith(HtmlChunk.html()).toString();

      NotificationBanner banner = new NotificationBanner(this, safeHtml, ninth);
      NotificationLink[] links = ui.getLinks();
      for (NotificationLink link : links) {
        String title = link.getTitle();
        banner.addAction(title, () -> {
          ActionHost host = (ActionHost)context.getService(CallContext.ACTION_HOST, 136405585172210L ^ 0x482ae7c039d1L);
          link.getAction().perform(host);
        });
      }
      adjustBanner(secret ^ 0x64f27016a85fL, banner);
      boolean closable = ui.isClosable();
      if (closable) {
        banner.setCloseAction(() -> context.closeWithoutAnswer(handler, null, 114561309919993L ^ 0x1c6013d30913L));
      }
      banner.showCloseButton(closable);
      horizontalGroup.addComponent(banner, scale, scale, scale);
      verticalGroup.addComponent(banner);

      if (parent != null && isExpandable()) {
        // keep the content below the banner, whose height is only known after layout
        parent.setBorder(JBUI.Borders.empty(JBInsets.create(() -> new Insets(result.getHeight(), externalGap, 0, externalGap), new Insets(0, 0, 0, 0))));
      }
      if (AccessibleAnnouncerUtil.isAnnouncingAvailable()) {
        AccessibleAnnouncerUtil.announce(banner,
                                         IdeBundle.message(decodeString(-2130018570 - 32389, -2130018570 - 3338, (int) secret))
                                         + decodeString(-2130018570 - 32388, -2130018570 - 30878, (int) secret) + message,
                                         false);
      }
    }
    revalidate();
    repaint();
  }

  // Strings are kept encoded and decoded lazily on first use
  private static String decodeString(int v, int index, int n) {
    int i = 0xFFFF & (v ^ n ^ 0xFFFFD3B5);
    if (ConsentView.decodedStrings[i] == null) {
      char[] chars = ConsentView.encodedStrings[i].toCharArray();
      int mask = ConsentView.keyTable[chars[0] & 0xFF];
      int evenKey = ((n ^ index) & 0xFF) - mask;
      if (evenKey < 0) evenKey += 256;
      int oddKey = (((n ^ index) & 0xFFFF) >>> 8) - mask;
      if (oddKey < 0) oddKey += 256;
      for (int j = 0; j < chars.length; j += 1) {
        if (j % 2 == 0) {
          chars[j] ^= evenKey;
          evenKey = ((evenKey >>> 3) | (evenKey << 5)) & 0xFF;
          evenKey = (evenKey ^ chars[j]) & 0xFF;
        }
        else {
          chars[j] ^= oddKey;
          oddKey = ((oddKey >>> 3) | (oddKey << 5)) & 0xFF;
          oddKey = (oddKey ^ chars[j]) & 0xFF;
        }
      }
      String result = new String(chars);
      result = result.intern();
      ConsentView.decodedStrings[i] = result;
    }
    return ConsentView.decodedStrings[i];
  }

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;
  private static final int[] keyTable;
  static {
    String[] strings = new String[17];
    int stringCount = 0;
    int[] charMask = {15, 51, 84, 29, 41, 2, 113};
    String result = "";
    int count = "".length();
    char chunkLength = '\u0005';
    int tmp = -1;
    int key = 99;
    boolean lastPart = false;
    // each chunk is prefixed by its length; the data consists of two parts with different keys
    while (true) {
      tmp++;
      char[] chars = result.substring(tmp, tmp + chunkLength).toCharArray();
      int j = 0;
      do {
        chars[j] = (char) (chars[j] ^ (key ^ charMask[j % 7]));
        j++;
      } while (j < chars.length);
      strings[stringCount++] = new String(chars).intern();
      tmp += chunkLength;
      if (tmp < count) {
        chunkLength = result.charAt(tmp);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      result = "";
      count = "".length();
      chunkLength = '\u0006';
      tmp = -1;
      key = 91;
    }
    encodedStrings = strings;
    decodedStrings = new String[17];
    keyTable = new int[] {13,
176,
164,
254,
189,
214,
183,
79,
131,
15,
155,
11,
158,
204,
90,
134,
163,
184,
111,
151,
128,
124,
63,
59,
81,
5,
21,
78,
84,
47,
227,
66,
165,
64,
45,
251,
199,
91,
181,
229,
253,
58,
178,
3,
17,
93,
12,
202,
38,
135,
10,
96,
69,
74,
61,
107,
127,
65,
87,
172,
23,
195,
4,
130,
200,
26,
118,
248,
203,
20,
243,
88,
60,
216,
240,
8,
241,
129,
144,
71,
25,
113,
29,
211,
6,
94,
68,
76,
209,
121,
228,
213,
187,
153,
49,
103,
226,
57,
191,
92,
249,
197,
154,
235,
56,
145,
215,
52,
220,
50,
234,
125,
32,
160,
86,
143,
242,
2,
106,
233,
43,
33,
177,
156,
104,
41,
174,
210,
72,
218,
114,
73,
62,
137,
82,
206,
44,
54,
102,
185,
37,
159,
109,
157,
35,
182,
231,
161,
188,
122,
141,
22,
168,
75,
80,
146,
222,
101,
132,
201,
232,
24,
224,
14,
110,
140,
112,
9,
194,
51,
40,
31,
67,
180,
138,
167,
120,
207,
250,
77,
255,
95,
244,
136,
225,
98,
117,
18,
70,
217,
116,
230,
192,
173,
7,
97,
162,
108,
221,
196,
48,
186,
247,
46,
119,
89,
16,
170,
85,
0,
30,
123,
179,
133,
149,
223,
53,
99,
237,
126,
147,
208,
252,
246,
105,
238,
169,
236,
219,
198,
152,
150,
100,
166,
193,
171,
148,
39,
36,
139,
83,
245,
28,
42,
175,
190,
27,
19,
55,
34,
212,
115,
239,
205,
142,
1};
  }
}
