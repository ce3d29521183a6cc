/*
 * Converts Swing components placed with GridConstraints into cells of a span-based grid builder.
 * invoke walks the constraint map in ascending key order, sorts each group's children by column,
 * and skips hidden or non-JComponent entries. For each remaining child it fills any skipped
 * columns with BeSpacer cells, then adds the converted control either as the start of a new row or
 * appended to the current one. The row and column position lives in shared IntRef cells, so it
 * persists between calls. The companion links its helper call sites through method handles and
 * caches each result or failure in one slot of a shared atomic array.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.uiDesigner.core.GridConstraints
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.ide.model.p
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder

import java.awt.Component
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.SortedMap
import java.util.concurrent.atomic.AtomicReferenceArray

import javax.swing.JComponent

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * rows is indexed directly by constraints.row, so it needs an entry for every row used by a
 * visible JComponent, or invoke throws ArrayIndexOutOfBoundsException. A zero entry makes that row
 * Fit and any other value makes it Fill. The map keys are never read; only their sort order
 * decides which group is handled first.
 */
internal class BeJPanelGridLayoutLambda(
   private val component2Constraint: SortedMap<Int, List<Pair<Component, GridConstraints>>>,
   private val currentRow: Ref.IntRef,
   private val currentColumn: Ref.IntRef,
   private val rows: IntArray,
   private val beJPanel: BeJPanel,
) : Lambda<Unit>(1), Function1<SpanGridBuilder, Unit> {
   override fun invoke(verticalGrid: SpanGridBuilder) {
      val key = 42976855203853L
      val siteKey = 2680633006135716325L
      // stringTable links call-site slot 0 on its first use, then reuses it. Its result is only
      // tested for null and is never read otherwise.
      val table = stringTable(2638032037279808562L, key)
      for ((_, children) in component2Constraint) {
         // sortedBy is stable, so children that share a column keep their list order.
         val sortedChildren = children.sortedBy { it.second.column }
         // The table does not change inside the loop, so a null result ends the call before any
         // child of the first group is added. If the map is empty, the check is never reached.
         if (table == null) return
         for ((component, constraints) in sortedChildren) {
            // Skipped entries do not advance currentColumn, so the next visible child pays for
            // their columns with spacer padding.
            if (!component.isVisible || component !is JComponent) continue

            // A child starts a new row only when its row is past the last row placed. The column
            // position restarts at 0 for that row, so the gap is measured from the row's start.
            var newRow = constraints.row > currentRow.element
            if (newRow) currentColumn.element = 0
            // Example: rows = [0, 3] gives row 0 Fit and row 1 Fill.
            val rowSizing = if (rows[constraints.row] == 0) BeSizingType.Fit else BeSizingType.Fill

            // Fills the columns skipped before this component with empty cells
            if (constraints.column > currentColumn.element) {
               // Example: currentRow 1 and currentColumn 3, then a child at row 2, column 2.
               // newRow becomes true, the column resets to 0, and the gap is 2, so one spacer
               // spanning 2 columns opens row 2.
               val gap = constraints.column - currentColumn.element
               if (newRow) {
                  try {
                     verticalGrid.newRowChild(rowSizing, BeSizingType.Fill, gap) { BeSpacer() }
                  } catch (e: RuntimeException) {
                     // Each catch site passes its own slot number (11, 12, 14, 17, 18) to
                     // exceptionSite, so each one links and caches its own call site, and the
                     // returned exception is thrown.
                     throw exceptionSite(11, e, siteKey, key)
                  }
                  // The spacer has already opened the row, so the control that follows must be
                  // appended to it rather than start another row.
                  newRow = false
               } else {
                  try {
                     verticalGrid.existingRowChild(BeSizingType.Fill, gap) { BeSpacer() }
                  } catch (e: RuntimeException) {
                     throw exceptionSite(12, e, siteKey, key)
                  }
               }
            }

            val columnSizing = try {
               // Any span other than 1 forces Fill. For single-column children, shouldFill decides
               // from the horizontal size policy.
               if (constraints.colSpan != 1 || beJPanel.shouldFill(constraints.hSizePolicy, false)) BeSizingType.Fill else BeSizingType.Fit
            } catch (e: RuntimeException) {
               throw exceptionSite(14, e, siteKey, key)
            }

            // Unlike the grid calls around it, this conversion is not wrapped, so its exceptions
            // propagate unchanged.
            val control: BeControl = beJPanel.toBeModel(component)
            if (newRow) {
               try {
                  verticalGrid.newRowChild(rowSizing, columnSizing, constraints.colSpan, false) { control }
               } catch (e: RuntimeException) {
                  throw exceptionSite(17, e, siteKey, key)
               }
            } else {
               try {
                  verticalGrid.existingRowChild(columnSizing, constraints.colSpan) { control }
               } catch (e: RuntimeException) {
                  throw exceptionSite(18, e, siteKey, key)
               }
            }

            // The next free column is just past this child's span. For example, column 2 with
            // colSpan 3 leaves currentColumn at 5. currentRow is set even when it is unchanged.
            currentColumn.element = constraints.column + constraints.colSpan
            currentRow.element = constraints.row
         }
      }
   }

   companion object {
      private val encodedStrings: Array<String?>
      private val decodedCache: Array<String?>

      init {
         val toReturn = ""
         val result = arrayOfNulls<String>(2)
         decodeStringTable(toReturn, result)
         encodedStrings = result
         decodedCache = arrayOfNulls(result.size)
      }

      // Splits the packed source into length-prefixed chunks and unmasks each of them
      @JvmStatic
      private fun decodeStringTable(source: String, target: Array<String?>) {
         var count = 0
         var offset = 0
         var size = 18

         while (true) {
            val chars = source.substring(offset, offset + size).toCharArray()

            for (j in chars.indices) {
               chars[j] = (chars[j].code xor (5 xor when (j % 7) {
                  0 -> 10
                  1 -> 22
                  2 -> 59
                  3 -> 28
                  4 -> 4
                  5 -> 115
                  else -> 93
               })).toChar()
            }

            target[count++] = String(chars).intern()
            offset += size
            if (offset >= source.length) break
            size = source[offset].code
            offset++
         }
      }

      private fun decode(selector: Int, seed: Int, key: Int): String {
         val index = (selector xor key xor 11928) and 65535
         if (decodedCache[index] == null) {
            val bytes = encodedStrings[index]!!.toCharArray()

            val op = when (bytes[0].code and 255) {
               0 -> 3
               1 -> 93
               2 -> 160
               3 -> 66
               4 -> 126
               5 -> 7
               6 -> 57
               7 -> 206
               8 -> 122
               9 -> 95
               10 -> 74
               11 -> 37
               12 -> 243
               13 -> 124
               14 -> 121
               15 -> 88
               16 -> 33
               17 -> 0
               18 -> 118
               19 -> 237
               20 -> 222
               21 -> 209
               22 -> 96
               23 -> 20
               24 -> 79
               25 -> 159
               26 -> 170
               27 -> 247
               28 -> 108
               29 -> 213
               30 -> 45
               31 -> 194
               32 -> 244
               33 -> 115
               34 -> 123
               35 -> 11
               36 -> 204
               37 -> 38
               38 -> 196
               39 -> 114
               40 -> 179
               41 -> 131
               42 -> 9
               43 -> 13
               44 -> 51
               45 -> 106
               46 -> 218
               47 -> 68
               48 -> 49
               49 -> 5
               50 -> 53
               51 -> 205
               52 -> 63
               53 -> 12
               54 -> 207
               55 -> 128
               56 -> 212
               57 -> 35
               58 -> 208
               59 -> 253
               60 -> 227
               61 -> 36
               62 -> 27
               63 -> 143
               64 -> 175
               65 -> 233
               66 -> 132
               67 -> 224
               68 -> 191
               69 -> 166
               70 -> 52
               71 -> 232
               72 -> 202
               73 -> 153
               74 -> 158
               75 -> 50
               76 -> 226
               77 -> 246
               78 -> 151
               79 -> 111
               80 -> 200
               81 -> 140
               82 -> 176
               83 -> 239
               84 -> 76
               85 -> 169
               86 -> 157
               87 -> 22
               88 -> 42
               89 -> 41
               90 -> 81
               91 -> 145
               92 -> 84
               93 -> 142
               94 -> 178
               95 -> 43
               96 -> 55
               97 -> 220
               98 -> 188
               99 -> 98
               100 -> 14
               101 -> 235
               102 -> 167
               103 -> 236
               104 -> 40
               105 -> 248
               106 -> 163
               107 -> 94
               108 -> 223
               109 -> 31
               110 -> 72
               111 -> 229
               112 -> 101
               113 -> 109
               114 -> 137
               115 -> 210
               116 -> 245
               117 -> 117
               118 -> 102
               119 -> 8
               120 -> 112
               121 -> 168
               122 -> 80
               123 -> 211
               124 -> 69
               125 -> 214
               126 -> 54
               127 -> 217
               128 -> 25
               129 -> 32
               130 -> 58
               131 -> 2
               132 -> 192
               133 -> 46
               134 -> 110
               135 -> 83
               136 -> 174
               137 -> 19
               138 -> 144
               139 -> 164
               140 -> 127
               141 -> 78
               142 -> 150
               143 -> 71
               144 -> 82
               145 -> 225
               146 -> 30
               147 -> 161
               148 -> 64
               149 -> 251
               150 -> 91
               151 -> 139
               152 -> 113
               153 -> 189
               154 -> 99
               155 -> 16
               156 -> 73
               157 -> 181
               158 -> 85
               159 -> 238
               160 -> 183
               161 -> 90
               162 -> 119
               163 -> 116
               164 -> 133
               165 -> 67
               166 -> 65
               167 -> 249
               168 -> 130
               169 -> 1
               170 -> 120
               171 -> 70
               172 -> 148
               173 -> 154
               174 -> 199
               175 -> 135
               176 -> 77
               177 -> 242
               178 -> 15
               179 -> 203
               180 -> 10
               181 -> 254
               182 -> 241
               183 -> 185
               184 -> 6
               185 -> 221
               186 -> 56
               187 -> 190
               188 -> 215
               189 -> 105
               190 -> 47
               191 -> 180
               192 -> 21
               193 -> 39
               194 -> 149
               195 -> 171
               196 -> 186
               197 -> 141
               198 -> 97
               199 -> 195
               200 -> 4
               201 -> 172
               202 -> 155
               203 -> 193
               204 -> 240
               205 -> 228
               206 -> 75
               207 -> 201
               208 -> 104
               209 -> 100
               210 -> 173
               211 -> 26
               212 -> 23
               213 -> 198
               214 -> 136
               215 -> 28
               216 -> 59
               217 -> 182
               218 -> 187
               219 -> 34
               220 -> 61
               221 -> 216
               222 -> 177
               223 -> 250
               224 -> 165
               225 -> 252
               226 -> 231
               227 -> 197
               228 -> 125
               229 -> 230
               230 -> 60
               231 -> 107
               232 -> 129
               233 -> 87
               234 -> 147
               235 -> 92
               236 -> 255
               237 -> 24
               238 -> 86
               239 -> 234
               240 -> 156
               241 -> 17
               242 -> 89
               243 -> 62
               244 -> 134
               245 -> 29
               246 -> 152
               247 -> 219
               248 -> 48
               249 -> 162
               250 -> 146
               251 -> 18
               252 -> 103
               253 -> 138
               254 -> 184
               else -> 44
            }

            val mixed = seed xor key
            var mask = (mixed and 255) - op
            if (mask < 0) mask += 256
            var upperMask = ((mixed and 65535) ushr 8) - op
            if (upperMask < 0) upperMask += 256

            for (i in bytes.indices) {
               if (i % 2 == 0) {
                  bytes[i] = (bytes[i].code xor mask).toChar()
                  mask = mask.ushr(3) or (mask shl 5) xor bytes[i].code and 255
               } else {
                  bytes[i] = (bytes[i].code xor upperMask).toChar()
                  upperMask = upperMask.ushr(3) or (upperMask shl 5) xor bytes[i].code and 255
               }
            }

            decodedCache[index] = String(bytes).intern()
         }

         return decodedCache[index]!!
      }

      @JvmStatic
      private fun passThrough(e: RuntimeException): RuntimeException {
         return e
      }

      @JvmStatic
      private fun stringTable(first: Long, second: Long): Array<String>? {
         // Slot 0 holds the linked call site or the LinkageError raised while linking it. A stored
         // error is rethrown by get() on every later call, so linking is not retried.
         var linked: Linkage? = Linkage.cells.get(0)
         if (linked == null) {
            linked = try {
               Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", strArrayType()), null)
            } catch (error: LinkageError) {
               Linkage.keep(0, null, error)
            }
         }

         try {
            // invokeExact needs the target's type to be exactly (long, long) returning String[].
            // Linkage.site has already checked this against strArrayType before the site was
            // cached.
            return (linked.get() as CallSite).target.invokeExact(first, second) as Array<String>?
         } catch (thrown: Throwable) {
            // Linkage.pass throws its argument itself, so the outer throw never runs. Its return
            // type only lets the call stand in a throw expression.
            throw Linkage.pass(thrown)
         }
      }

      @JvmStatic
      private fun bootstrapHandle(): MethodHandle {
         // Slot 1 caches the static bootstrap handle on p that every call site in this class is
         // linked through.
         var site: Linkage? = Linkage.cells.get(1)
         if (site == null) {
            site = try {
               Linkage.keep(
                  1,
                  MethodHandles.lookup().findStatic(p::class.java, "", bootstrapType()),
                  null
               )
            } catch (error: ReflectiveOperationException) {
               // Reflective lookup failures are converted to LinkageErrors, so they are stored and
               // rethrown the same way as direct linkage errors.
               Linkage.keep(1, null, Linkage.failure(error))
            } catch (error: LinkageError) {
               Linkage.keep(1, null, error)
            }
         }

         // Rethrows the cached LinkageError if the lookup failed, so every later caller sees the
         // same failure.
         return site.get() as MethodHandle
      }

      @JvmStatic
      private fun bootstrapType(): MethodType {
         // The three parameter types and the CallSite result form the usual invokedynamic
         // bootstrap shape that findStatic must match exactly.
         return MethodType.methodType(
            CallSite::class.java,
            arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
         )
      }

      @JvmStatic
      private fun strArrayType(): MethodType {
         // Returned type of the stringTable site: two longs in, a String array out.
         return MethodType.methodType(
            Array<String>::class.java,
            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
         )
      }

      @JvmStatic
      private fun throwableType(): MethodType {
         // Returned type of the exception sites: an arbitrary cause plus two longs in, a
         // RuntimeException out.
         return MethodType.methodType(
            RuntimeException::class.java,
            arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
         )
      }

      @JvmStatic
      private fun exceptionSite(cell: Int, cause: Any?, first: Long, second: Long): RuntimeException {
         // cell chooses the slot in Linkage.cells. Slots 0 and 1 already belong to stringTable and
         // bootstrapHandle, and the index must stay below 19.
         var linked: Linkage? = Linkage.cells.get(cell)
         if (linked == null) {
            linked = try {
               Linkage.keep(
                  cell,
                  Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableType()),
                  null
               )
            } catch (error: LinkageError) {
               Linkage.keep(cell, null, error)
            }
         }

         try {
            // The cause is passed as Any to match throwableType exactly. The result is returned to
            // the caller, which throws it.
            return (linked.get() as CallSite).target.invokeExact(cause, first, second) as RuntimeException
         } catch (thrown: Throwable) {
            throw Linkage.pass(thrown)
         }
      }

      /**
       * Holds either a linked value or the LinkageError that stopped linking, never both in the
       * way it is built by keep.
       */
      private class Linkage(private val value: Any?, private val error: LinkageError?) {
         fun get(): Any? {
            if (this.error != null) {
               throw this.error
            } else {
               return this.value
            }
         }

         companion object {
            /**
             * Its size fixes the number of cacheable slots. An index of 19 or more throws
             * IndexOutOfBoundsException.
             */
            val cells = AtomicReferenceArray<Linkage>(19)

            fun keep(index: Int, value: Any?, error: LinkageError?): Linkage {
               // Only the first Linkage stored in a slot is kept. When two threads link at the
               // same time, the loser's result is dropped and both get the winner's, so all
               // callers see one value per slot.
               cells.compareAndSet(index, null, Linkage(value, error))
               return cells.get(index)
            }

            /**
             * Runs the bootstrap with the lookup, name and type as arguments, and expects
             * parameters[2] to be the requested MethodType.
             */
            fun site(bootstrap: MethodHandle, vararg parameters: Any?): Any {
               try {
                  val site = bootstrap.invokeWithArguments(*parameters)
                  // A non-CallSite result or a target of the wrong type is thrown inside the try.
                  // The catch below then wraps it as a BootstrapMethodError.
                  if (site !is CallSite) {
                     throw ClassCastException()
                  } else if (site.target.type() != parameters[2]) {
                     throw WrongMethodTypeException()
                  } else {
                     return site
                  }
               } catch (error: Error) {
                  // Errors pass through unchanged. Every other throwable becomes a
                  // BootstrapMethodError, which is a LinkageError, so callers catching
                  // LinkageError can cache it.
                  throw error
               } catch (thrown: Throwable) {
                  throw BootstrapMethodError(thrown)
               }
            }

            fun constant(bootstrap: MethodHandle, vararg parameters: Any?): Any? {
               return try {
                  if (bootstrap.type().parameterCount() < 2)
                     throw BootstrapMethodError()
                  if (bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java)
                     throw BootstrapMethodError()
                  MethodHandles.identity(parameters[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*parameters))
               } catch (error: Error) {
                  throw error
               } catch (thrown: Throwable) {
                  throw BootstrapMethodError(thrown)
               }
            }

            fun failure(error: ReflectiveOperationException): LinkageError {
               // A LinkageError cause is returned as is, without wrapping.
               if (error.cause is LinkageError) {
                  return error.cause as LinkageError
               } else {
                  // IncompatibleClassChangeError is the default. The checks below replace it with
                  // the LinkageError matching the reflective exception's kind.
                  var linkage: LinkageError = IncompatibleClassChangeError(error.message)

                  if (error is IllegalAccessException) {
                     linkage = IllegalAccessError(error.message)
                  }

                  if (error is NoSuchMethodException) {
                     linkage = NoSuchMethodError(error.message)
                  }

                  if (error is NoSuchFieldException) {
                     linkage = NoSuchFieldError(error.message)
                  }

                  // The new error keeps the original cause when there is one, otherwise the
                  // reflective exception itself.
                  linkage.initCause(if (error.cause == null) error else error.cause)
                  return linkage
               }
            }

            fun pass(thrown: Throwable): RuntimeException {
               // Kotlin has no checked exceptions, so any Throwable, checked or not, is rethrown
               // unchanged and this function never returns.
               throw thrown
            }
         }
      }
   }
}
