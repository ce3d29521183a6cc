/*
 * Measures text advances for the host's UI, editor and monospaced fonts and publishes them to a
 * remote control session, together with the current anti-aliasing and fractional-metrics settings.
 * Display changes, look-and-feel changes, colour scheme changes and changes to two registry values
 * all lead to updateFontMetrics. When a registry flag is on, that method rebuilds the full set
 * through getTextRenderingProperties and records which keys were sent. onMisSizedTextRendering
 * collects keys taken from a Graphics2D, batches them, and on the next event-dispatch turn
 * sendMetricsIfNotYet measures only the keys not yet sent. The two key sets are plain mutable sets
 * with no synchronization, and the lookup strings come from the companion's lazily filled cache.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.thinclient.unattendedHost

import com.intellij.ide.ui.AntialiasingType
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.FontFamilyService
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.AppUIUtil
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.JBR
import com.jetbrains.codeWithMe.model.CharacterAdvances
import com.jetbrains.codeWithMe.model.FontMetrics
import com.jetbrains.codeWithMe.model.FontMetricsKey
import com.jetbrains.codeWithMe.model.FontType
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.codeWithMe.model.RemoteTextRenderingProperties
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsAwtHint
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsEnabled
import com.jetbrains.rd.platform.codeWithMe.lux.textAntiAliasingHintToLx
import com.jetbrains.rd.platform.codeWithMe.lux.toAwtHint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import java.awt.Font
import java.awt.Graphics2D
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.geom.AffineTransform
import javax.swing.SwingUtilities
import javax.swing.UIManager
import sun.java2d.SunGraphicsEnvironment

/**
 * Keeps the per-session state: the current monitor scales and the bookkeeping of which metric keys
 * have been sent or are waiting in a batch.
 */
class ThinClientFontMetricsReporter : ThinClientFontMetricsReporterBase {
  /**
   * JBR accessor that supplies the FontMetrics object for a font and render context, and the
   * advance of a single code point.
   */
  private val fontMetricsAccessor = JBR.getFontMetricsAccessor()
  /**
   * The cast throws ClassCastException if the local graphics environment is not a
   * SunGraphicsEnvironment.
   */
  private val graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment() as SunGraphicsEnvironment
  /**
   * Starts empty, so nothing is measured until updateMonitorScales has run. initialize advises
   * this property, so each new scale list triggers a full resend.
   */
  private val monitorScales = Property<List<Double>>(emptyList())

  /** Keys whose metrics have already been sent to the session. */
  private val sentMetricsKeys = mutableSetOf<FontMetricsKey>()

  /** Keys that have been scheduled for sending but not yet dispatched. */
  private val scheduledMetricsKeys = mutableSetOf<FontMetricsKey>()

  /**
   * Collects the horizontal scale of every screen's default transform, then drops duplicates and
   * sorts. For example, monitors at 1.0, 2.0 and 1.0 give [1.0, 2.0].
   */
  private fun updateMonitorScales() {
    val scales = graphicsEnvironment.screenDevices.map { device ->
      device.defaultConfiguration.defaultTransform.scaleX
    }.distinct().sorted()
    monitorScales.value = scales
  }

  /**
   * Math.round on a Float returns an Int, which is converted back to Float. For example, 13 * 1.1
   * = 14.3 rounds to 14, and 12 * 1.1 = 13.2 rounds to 13.
   */
  private fun aiPanelDefaultFontSize(baseUiFontSize: Float) = Math.round(baseUiFontSize * 1.1f).toFloat()

  /**
   * For a base size of 13, this gives (14, PLAIN), (13, BOLD), (13, PLAIN), (12, PLAIN), (11,
   * PLAIN) and (9, PLAIN). Sizes are not deduplicated, so a small base size can produce repeated
   * entries.
   */
  private fun typicallyUsedFontVariants(baseUiFontSize: Float): List<Pair<Float, Int>> {
    return listOf(
      Pair(aiPanelDefaultFontSize(baseUiFontSize), Font.PLAIN), // AI panel
      Pair(baseUiFontSize, Font.BOLD),
      Pair(baseUiFontSize, Font.PLAIN),
      Pair(baseUiFontSize - 1, Font.PLAIN),
      Pair(baseUiFontSize - 2, Font.PLAIN),
      Pair(baseUiFontSize - 4, Font.PLAIN),
    )
  }

  /**
   * Measures one font under one transform and one hint pair. The key records the scale and the
   * converted hints, so the stored advances can later be matched to the same rendering conditions.
   */
  private fun captureMetrics(
    fontType: FontType,
    font: Font,
    fontStyle: Int,
    fontSize: Float,
    transform: AffineTransform,
    antialiasingHint: Any,
    fractionalMetricsHint: Any,
  ): FontMetrics {
    // The transform carries the monitor scale, so the advances are measured in device space for
    // that scale.
    val fontRenderContext = FontRenderContext(transform, antialiasingHint, fractionalMetricsHint)
    val fontMetrics = fontMetricsAccessor.getMetrics(font, fontRenderContext)

    // Advances of the ASCII range
    val advances = (0x00..0x7F).map { fontMetricsAccessor.codePointWidth(fontMetrics, it) }.toFloatArray()

    // Editor fonts are measured with fallback fonts applied for the wide characters below.
    val fontToGetEnlargedAdvances = if (fontType == FontType.Editor) {
      // For editor fonts, the fallback-aware font is used so the two wide glyphs below are
      // measured even when the base font lacks them. Other font types measure the font as given.
      UIUtil.getFontWithFallback(font)
    }
    else {
      font
    }
    // Uses the same render context as the ASCII advances, so all values in one record share one
    // scale and one hint pair.
    val fontMetricsForEnlargedAdvances = fontMetricsAccessor.getMetrics(fontToGetEnlargedAdvances, fontRenderContext)

    // Advances of a CJK ideograph (U+4E00) and a Hangul syllable (U+AC00)
    val widthOfChineseUnicodeCharacter = fontMetricsAccessor.codePointWidth(fontMetricsForEnlargedAdvances, 0x4E00)
    val widthOfKoreanUnicodeCharacter = fontMetricsAccessor.codePointWidth(fontMetricsForEnlargedAdvances, 0xAC00)

    // monitorScale comes from scaleX only. The callers always build uniform scale transforms, so
    // scaleX equals scaleY.
    return FontMetrics(
      FontMetricsKey(
        fontType = fontType,
        style = fontStyle,
        fontSize = fontSize,
        monitorScale = transform.scaleX.toFloat(),
        antiAliasing = antialiasingHint.textAntiAliasingHintToLx(),
        fractionalMetrics = fractionalMetricsHint.fractionalMetricsEnabled(),
      ),
      CharacterAdvances(
        advances,
        widthOfChineseUnicodeCharacter,
        widthOfKoreanUnicodeCharacter,
      ),
    )
  }

  /**
   * Builds the full snapshot: UI and editor hints, a log line, then metrics for the UI font,
   * editor font and default monospaced font. A font is measured only when its name matches a
   * stored name; otherwise it contributes an empty list.
   */
  private fun getTextRenderingProperties(): RemoteTextRenderingProperties {
    // toInt keeps the low 32 bits of the literal. The result is passed as the salt to every
    // decryptString call in this method.
    val stringSeed = 110631941736755L.toInt()
    // The argument selects the scope: false gives the UI anti-aliasing key and true gives the
    // editor key.
    val uiAAHint = AntialiasingType.getKeyForCurrentScope(false)
    val uiFMHint = AppUIUtil.getAdjustedFractionalMetricsValue()
    val realEditorAaHint = AntialiasingType.getKeyForCurrentScope(true)
    val realEditorFmHint = UISettings.editorFractionalMetricsHint
    val monitorScales = monitorScales.value
    val uiAntiAliasing = uiAAHint!!.textAntiAliasingHintToLx()
    val uiFractionalMetrics = uiFMHint.fractionalMetricsEnabled()
    val editorAntiAliasing = realEditorAaHint!!.textAntiAliasingHintToLx()
    val editorFractionalMetrics = realEditorFmHint.fractionalMetricsEnabled()

    // Logs the four settings and the scale list between labels taken from decryptString.
    logger.info(decryptString(-2120843670 - -29212, 2120843670 - 21109, stringSeed) + uiAntiAliasing +
                decryptString(-2120843670 - -29207, -2120843670 - -14379, stringSeed) + uiFractionalMetrics +
                decryptString(-2120843670 - -29206, -2120843670 - -12075, stringSeed) + editorAntiAliasing +
                decryptString(-2120843670 - -29209, 2120843670 - 3684, stringSeed) + editorFractionalMetrics +
                decryptString(-2120843670 - -29208, 2120843670 - 6226, stringSeed) + monitorScales)

    // The UI font is looked up in UIManager by a stored key.
    val uiFont = UIManager.getFont(decryptString(-2120843670 - -29219, -2120843670 - -31807, stringSeed))
    // UI metrics are captured only when the UI font's name equals a stored name; for any other
    // font, no UI metrics are sent.
    val uiFontMetrics = if (uiFont.name == decryptString(-2120843670 - -29218, -2120843670 - -12060, stringSeed)) {
      // Each of the six size/style variants is measured at every monitor scale, producing one or
      // two records per scale depending on the hints.
      val metrics = typicallyUsedFontVariants(uiFont.size2D).flatMap { (fontSize, style) ->
        val font = uiFont.deriveFont(style, fontSize)
        captureMetrics(monitorScales, realEditorAaHint, uiAAHint, realEditorFmHint, uiFMHint, FontType.UI, font, style, fontSize)
      }
      logger.info(decryptString(-2120843670 - -29221, 2120843670 - 7293, stringSeed) + uiFont.name +
                  decryptString(-2120843670 - -29220, -2120843670 - -32896, stringSeed) +
                  metrics.map { it.key.fontSize }.distinct())
      metrics
    }
    else {
      logger.info(decryptString(-2120843670 - -29215, 2120843670 - 32525, stringSeed))
      emptyList()
    }

    // Reads the preferences of the global colour scheme, not of any particular editor.
    val fontPreferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
    val fontFamily = fontPreferences.fontFamily
    val editorFontMetrics = if (fontFamily == decryptString(-2120843670 - -29216, -2120843670 - -7046, stringSeed)) {
      // The Set removes duplicate sizes. For example, editor 13 and UI 13 with a derived 14 give
      // {13, 14}.
      val sizes = listOf(
          fontPreferences.getSize2D(fontFamily),
          uiFont.size2D,
          aiPanelDefaultFontSize(uiFont.size2D)
        ).toSet()

      val regularSubFamily = fontPreferences.regularSubFamily
      val boldSubFamily = fontPreferences.boldSubFamily

      // Styles 0 to 3 are the AWT constants PLAIN, BOLD, ITALIC and BOLD|ITALIC, so every size is
      // measured in all four styles.
      val metrics = sizes.flatMap { fontSize: Float ->
        (0..3).flatMap { style ->
          val font = FontFamilyService.getFont(fontFamily, regularSubFamily, boldSubFamily, style, fontSize)
          captureMetrics(monitorScales, realEditorAaHint, uiAAHint, realEditorFmHint, uiFMHint, FontType.Editor, font, style, fontSize)
        }
      }
      logger.info(decryptString(-2120843670 - -29226, -2120843670 - -31440, stringSeed) + fontFamily +
                  decryptString(-2120843670 - -29229, 2120843670 - 23113, stringSeed) + sizes)
      metrics
    }
    else {
      logger.info(decryptString(-2120843670 - -29228, -2120843670 - -19886, stringSeed))
      emptyList()
    }

    // Only the plain style at the font's own size is measured. Monospaced fonts also skip the
    // cross-type combinations in captureMetrics.
    val defaultMonospacedFont = UIManager.getFont(decryptString(-2120843670 - -29223, 2120843670 - 17345, stringSeed))
    val defaultMonospacedFontMetrics = if (defaultMonospacedFont.name == decryptString(-2120843670 - -29222, -2120843670 - -715, stringSeed)) {
      val fontMetrics = captureMetrics(
        monitorScales = monitorScales,
        realEditorAaHint,
        uiAAHint,
        realEditorFmHint,
        uiFMHint, FontType.Monospaced, defaultMonospacedFont, Font.PLAIN, defaultMonospacedFont.size2D)
      logger.info(decryptString(-2120843670 - -29225, -2120843670 - -29319, stringSeed) + defaultMonospacedFont.size2D)
      fontMetrics
    }
    else {
      logger.info(decryptString(-2120843670 - -29224, -2120843670 - -12701, stringSeed))
      emptyList()
    }

    // The metrics list is concatenated in the order UI, editor, monospaced; any empty part simply
    // contributes nothing.
    return RemoteTextRenderingProperties(
      uiAntiAliasing,
      uiFractionalMetrics,
      editorAntiAliasing,
      editorFractionalMetrics,
      uiFontMetrics + editorFontMetrics + defaultMonospacedFontMetrics,
    )
  }

  /**
   * Scales are filled before the property is advised, and every trigger ends in updateFontMetrics
   * for the same session.
   */
  override fun initialize(lifetime: Lifetime, session: RemoteControlSession) {
    val stringSeed = 27655257505254L.toInt()
    // Ties the message bus connection and both registry listeners to the lifetime, so they are
    // removed when the lifetime ends.
    val disposable = lifetime.createNestedDisposable()
    addDisplayChangeListener(lifetime) {
      // Display change callbacks are moved to the event-dispatch thread before the scales are
      // recomputed.
      UIUtil.invokeLaterIfNeeded { updateMonitorScales() }
    }
    updateMonitorScales()
    monitorScales.advise(lifetime) {
      updateFontMetrics(session)
    }
    // Look-and-feel changes and colour scheme changes can alter fonts or hints, so both trigger a
    // full recompute.
    val connection = application.messageBus.connect(disposable)
    connection.subscribe(LafManagerListener.TOPIC, LafManagerListener { updateFontMetrics(session) })
    connection.subscribe(EditorColorsManager.TOPIC, EditorColorsListener { updateFontMetrics(session) })
    // Any change to either of these two registry values triggers a full recompute.
    Registry.get(decryptString(-36961740 + 49688, -36961740 + 42389, stringSeed)).addListener(object: RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        updateFontMetrics(session)
      }
    }, disposable)
    Registry.get(decryptString(-36961740 + 49689, -36961740 + 51946, stringSeed)).addListener(object: RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        updateFontMetrics(session)
      }
    }, disposable)
  }

  /**
   * Does nothing while the registry flag is off, and in that case sentMetricsKeys is left
   * untouched. When the flag is on, the whole snapshot is set on the session and sentMetricsKeys
   * is rebuilt to match it, so later on-demand requests skip those keys.
   */
  private fun updateFontMetrics(session: RemoteControlSession) {
    val isEnabled = Registry.`is`(decryptString(-319286520 - 50976, 319286520 + 52720, 129265311363700L.toInt()), false)
    if (isEnabled) {
      val textRenderingProperties = getTextRenderingProperties()
      session.textRenderingProperties.set(textRenderingProperties)
      // Clearing first drops keys sent under older settings, so keys that are missing from the new
      // snapshot can be requested again.
      sentMetricsKeys.clear()
      for (fontMetric in textRenderingProperties.fontMetrics) {
        sentMetricsKeys.add(fontMetric.key)
      }
    }
  }

  /**
   * Derives a key from the graphics state and queues it for measurement. It returns early when the
   * flag is off, the family is null, or the family matches none of the three stored names.
   */
  override fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D) {
    val stringSeed = 119287834286741L.toInt()
    if (!Registry.`is`(decryptString(-587324670 - 49094, 587324670 + 61050, stringSeed), false)) return
    val font = g.font
    if (font.family == null) return
    val fontType = when (font.family) {
      decryptString(-587324670 - 49151, -587324670 - 58938, stringSeed) -> FontType.UI
      decryptString(-587324670 - 49152, 587324670 + 65440, stringSeed) -> FontType.Monospaced
      decryptString(-587324670 - 49153, 587324670 + 64733, stringSeed) -> FontType.Editor
      else -> return
    }
    val fontStyle = font.style
    val fontSize = font.size2D
    // The device's default scale is used, not the graphics transform, so the key matches the
    // per-monitor scales used in the snapshot.
    val monitorScale: Float = g.deviceConfiguration.defaultTransform.scaleX.toFloat()
    val antiAliasingHint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING).textAntiAliasingHintToLx()
    val fractionalMetrics = g.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS).fractionalMetricsEnabled()

    val key = FontMetricsKey(
      fontType = fontType,
      style = fontStyle,
      fontSize = fontSize,
      monitorScale = monitorScale,
      antiAliasing = antiAliasingHint,
      fractionalMetrics = fractionalMetrics,
    )

    // Keys are batched: only the first key added to an empty batch schedules the send.
    val shouldSchedule = scheduledMetricsKeys.isEmpty()
    // A key already in the pending batch is ignored, so duplicates within one batch cost nothing.
    if (!scheduledMetricsKeys.add(key)) return
    // Only the call that found the batch empty posts a task. Keys added before that task runs join
    // the same batch. For example, keys A, B, A give one task that sends A and B.
    if (shouldSchedule) {
      SwingUtilities.invokeLater {
        // The live set is passed and cleared only after sending, so the batch stays non-empty, and
        // no second task is posted, until the task finishes.
        sendMetricsIfNotYet(session, scheduledMetricsKeys)
        scheduledMetricsKeys.clear()
      }
    }
  }

  /**
   * Measures only keys not already in sentMetricsKeys, adding each one as it goes, and fires a
   * single event with all new records.
   */
  private fun sendMetricsIfNotYet(session: RemoteControlSession, keys: Collection<FontMetricsKey>) {
    val stringSeed = 103073209621536L.toInt()
    val results = mutableListOf<FontMetrics>()

    for (key in keys) {
      // add returns false for a key that was already sent, so that key is logged at debug level
      // and skipped.
      if (sentMetricsKeys.add(key)) {
        val font = when (key.fontType) {
          // Rebuilds the font from the key's type, style and size. For UI and monospaced keys, the
          // UIManager font is re-derived.
          FontType.UI -> UIManager.getFont(decryptString(-1710463500 - 32833, 1710463500 + 46781, stringSeed)).deriveFont(key.style, key.fontSize)
          FontType.Editor -> {
            val fontPreferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
            // For editor keys, the family comes from a stored name, while the sub-families come
            // from the current global scheme.
            FontFamilyService.getFont(decryptString(-1710463500 - 32832, 1710463500 + 50530, stringSeed), fontPreferences.regularSubFamily, fontPreferences.boldSubFamily, key.style, key.fontSize)
          }
          FontType.Monospaced -> UIManager.getFont(decryptString(-1710463500 - 32836, -1710463500 - 37780, stringSeed)).deriveFont(key.style, key.fontSize)
        }

        // Uniform scale from the key, matching the transforms built in the multi-scale
        // captureMetrics.
        val transform = AffineTransform.getScaleInstance(key.monitorScale.toDouble(), key.monitorScale.toDouble())

        // Converts the key's stored hints back to AWT hint values, so the measurement reproduces
        // the reported rendering state.
        val metrics = captureMetrics(key.fontType, font, key.style, key.fontSize, transform, key.antiAliasing.toAwtHint(), key.fractionalMetrics.fractionalMetricsAwtHint())
        logger.info(decryptString(-1710463500 - 32835, 1710463500 + 35286, stringSeed) + key)
        results.add(metrics)
      }
      else {
        logger.debug {
          decryptString(-1710463500 - 32822, 1710463500 + 54626, stringSeed) + key +
          decryptString(-1710463500 - 32821, -1710463500 - 48778, stringSeed)
        }
      }
    }

    // No event is fired when every key in the batch had already been sent.
    if (results.isNotEmpty()) {
      session.additionalFontMetrics.fire(results)
    }
  }

  /**
   * Captures metrics for every monitor scale with the hints of the given font type and,
   * where editor and UI hints differ, additionally with the UI anti-aliasing hint.
   */
  private fun captureMetrics(
    monitorScales: List<Double>,
    realEditorAaHint: Any?,
    uiAAHint: Any?,
    realEditorFmHint: Any,
    uiFMHint: Any,
    fontType: FontType,
    font: Font,
    fontStyle: Int,
    fontSize: Float,
  ): List<FontMetrics> {
    // For each scale, this produces one record for a monospaced font, one or two for a UI font,
    // and one to three for an editor font.
    val result = mutableListOf<FontMetrics>()
    for (monitorScale in monitorScales) {
      val transform = AffineTransform.getScaleInstance(monitorScale, monitorScale)

      // Primary: AA + FM hints matching this font type
      val primaryAA = if (fontType == FontType.Editor) realEditorAaHint else uiAAHint
      // Editor fonts use the editor hints, while UI and monospaced fonts use the UI hints.
      val primaryFM = if (fontType == FontType.Editor) realEditorFmHint else uiFMHint
      // The !! throws if the selected anti-aliasing hint is null.
      result.add(captureMetrics(fontType, font, fontStyle, fontSize, transform, primaryAA!!, primaryFM))

      // Cross-type: UI AA hint when FM (non-monospaced fonts) or AA (editor fonts) differs between editor and UI
      if ((fontType != FontType.Monospaced && realEditorFmHint != uiFMHint) ||
          (fontType == FontType.Editor && realEditorAaHint != uiAAHint)) {
        // For a UI font with differing FM hints, this adds (UI AA, editor FM). For an editor font,
        // it adds (UI AA, UI FM). Monospaced fonts never reach this branch.
        val crossFM = if (fontType == FontType.Editor) uiFMHint else realEditorFmHint
        result.add(captureMetrics(fontType, font, fontStyle, fontSize, transform, uiAAHint!!, crossFM))
      }

      // Editor fonts with both AA and FM differing: UI AA hint with the editor FM hint
      if (fontType == FontType.Editor && realEditorAaHint != uiAAHint && realEditorFmHint != uiFMHint) {
        // Only when both editor hints differ from the UI hints. For example, an editor font then
        // gets (editor AA, editor FM), (UI AA, UI FM) and (UI AA, editor FM) at every scale.
        result.add(captureMetrics(fontType, font, fontStyle, fontSize, transform, uiAAHint!!, realEditorFmHint))
      }
    }
    return result
  }

  /**
   * Holds the lookup strings used for font names, registry keys, UIManager keys and log labels.
   */
  companion object {
    /**
     * Source table of 45 slots, read by decryptString through a computed slot index.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache of decoded strings with the same 45 slots; an entry is filled the first time its slot
     * is requested.
     */
    private val decryptedStrings: Array<String?>

    // Strings are stored encrypted and decrypted on first use.
    init {
      val strings = arrayOfNulls<String>(45)
      var count = 0
      var packed = ""
      var segmentLength = 'F'.code
      var xorKey = 23
      var position = -1
      var lastPart = false
      while (true) {
        position++
        val chars = packed.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          val mask = when (index % 7) {
            0 -> 20; 1 -> 88; 2 -> 68; 3 -> 110; 4 -> 31; 5 -> 93
            else -> 73
          }
          chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < packed.length) {
          segmentLength = packed[position].code
          continue
        }
        if (lastPart) break
        lastPart = true
        packed = ""
        segmentLength = 2
        xorKey = 4
        position = -1
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(45)
    }

    /**
     * Maps index and salt to a slot, then decodes that slot once and caches the result. Characters
     * are XORed with two alternating 8-bit keys derived from seed, salt and a per-string offset.
     */
    private fun decryptString(index: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of the combined value are kept; the result must fall within the 45
      // slots, or the array access throws.
      val slot = (index xor salt xor 0x79b6) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The offset is chosen by the low byte of the first encoded character, with 52 for any
        // byte not listed.
        val offset = when (chars[0].code and 0xff) {
          0 -> 31; 1 -> 3; 2 -> 229; 3 -> 231; 4 -> 128; 5 -> 142; 6 -> 215; 7 -> 50
          8 -> 149; 9 -> 164; 10 -> 108; 11 -> 74; 12 -> 22; 13 -> 36; 14 -> 127; 15 -> 178
          16 -> 99; 17 -> 211; 18 -> 207; 19 -> 41; 20 -> 165; 21 -> 236; 22 -> 205; 23 -> 163
          24 -> 177; 25 -> 147; 26 -> 253; 27 -> 139; 28 -> 168; 29 -> 83; 30 -> 87; 31 -> 92
          32 -> 218; 33 -> 144; 34 -> 126; 35 -> 90; 36 -> 12; 37 -> 77; 38 -> 1; 39 -> 6
          40 -> 160; 41 -> 45; 42 -> 212; 43 -> 217; 44 -> 70; 45 -> 8; 46 -> 9; 47 -> 131
          48 -> 193; 49 -> 148; 50 -> 138; 51 -> 59; 52 -> 151; 53 -> 120; 54 -> 34; 55 -> 54
          56 -> 219; 57 -> 194; 58 -> 199; 59 -> 248; 60 -> 240; 61 -> 172; 62 -> 230; 63 -> 242
          64 -> 21; 65 -> 51; 66 -> 250; 67 -> 156; 68 -> 176; 69 -> 130; 70 -> 62; 71 -> 91
          72 -> 241; 73 -> 38; 74 -> 26; 75 -> 27; 76 -> 24; 77 -> 18; 78 -> 243; 79 -> 169
          80 -> 25; 81 -> 20; 82 -> 15; 83 -> 73; 84 -> 95; 85 -> 47; 86 -> 116; 87 -> 103
          88 -> 191; 89 -> 174; 90 -> 209; 91 -> 5; 92 -> 53; 93 -> 101; 94 -> 125; 95 -> 71
          96 -> 13; 97 -> 244; 98 -> 98; 99 -> 49; 100 -> 153; 101 -> 4; 102 -> 7; 103 -> 58
          104 -> 247; 105 -> 189; 106 -> 76; 107 -> 158; 108 -> 234; 109 -> 132; 110 -> 46; 111 -> 69
          112 -> 170; 113 -> 183; 114 -> 201; 115 -> 143; 116 -> 63; 117 -> 32; 118 -> 237; 119 -> 161
          120 -> 224; 121 -> 81; 122 -> 203; 123 -> 10; 124 -> 79; 125 -> 14; 126 -> 65; 127 -> 112
          128 -> 33; 129 -> 109; 130 -> 106; 131 -> 80; 132 -> 96; 133 -> 122; 134 -> 114; 135 -> 202
          136 -> 78; 137 -> 118; 138 -> 155; 139 -> 113; 140 -> 86; 141 -> 171; 142 -> 204; 143 -> 111
          144 -> 134; 145 -> 66; 146 -> 30; 147 -> 11; 148 -> 238; 149 -> 182; 150 -> 246; 151 -> 222
          152 -> 180; 153 -> 175; 154 -> 195; 155 -> 60; 156 -> 88; 157 -> 252; 158 -> 220; 159 -> 228
          160 -> 40; 161 -> 226; 162 -> 72; 163 -> 107; 164 -> 110; 165 -> 0; 166 -> 184; 167 -> 185
          168 -> 64; 169 -> 84; 170 -> 210; 171 -> 188; 172 -> 55; 173 -> 150; 174 -> 16; 175 -> 129
          176 -> 35; 177 -> 187; 178 -> 93; 179 -> 255; 180 -> 19; 181 -> 197; 182 -> 39; 183 -> 136
          184 -> 117; 185 -> 104; 186 -> 68; 187 -> 162; 188 -> 200; 189 -> 190; 190 -> 159; 191 -> 232
          192 -> 179; 193 -> 85; 194 -> 154; 195 -> 213; 196 -> 206; 197 -> 251; 198 -> 216; 199 -> 227
          200 -> 48; 201 -> 196; 202 -> 140; 203 -> 245; 204 -> 115; 205 -> 146; 206 -> 102; 207 -> 167
          208 -> 208; 209 -> 166; 210 -> 37; 211 -> 186; 212 -> 2; 213 -> 254; 214 -> 235; 215 -> 192
          216 -> 82; 217 -> 233; 218 -> 28; 219 -> 249; 220 -> 17; 221 -> 61; 222 -> 119; 223 -> 239
          224 -> 100; 225 -> 57; 226 -> 105; 227 -> 67; 228 -> 173; 229 -> 214; 230 -> 23; 231 -> 75
          232 -> 29; 233 -> 121; 234 -> 135; 235 -> 44; 236 -> 43; 237 -> 137; 238 -> 124; 239 -> 221
          240 -> 145; 241 -> 123; 242 -> 157; 243 -> 198; 244 -> 56; 245 -> 225; 246 -> 181; 247 -> 42
          248 -> 97; 249 -> 89; 250 -> 94; 251 -> 152; 252 -> 133; 253 -> 141; 254 -> 223
          else -> 52
        }
        val mixed = seed xor salt
        // The low byte of seed xor salt, minus the offset, wrapped into 0..255.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        // The same wrapping applies to the second byte of the mixed value.
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the key right by 3 within 8 bits and XORs in the decoded character. For
            // example, key 0x10 becomes 0x02 before the XOR, so each key depends on all earlier
            // characters at the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Storing the interned result means every later call for this slot returns the cached
        // string without decoding again.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
/**
 * File-level logger, shared by every method of the class.
 */
private val logger = com.intellij.openapi.diagnostic.logger<ThinClientFontMetricsReporter>()
