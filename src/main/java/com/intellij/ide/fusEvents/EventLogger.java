package com.intellij.ide.fusEvents;

import com.intellij.ide.fus.EventGroup;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventLogger {

	private static final AtomicInteger sequence;

	private final long sessionKey;

	protected final int systemVersion;

	protected volatile EventSession listener;

	protected volatile StateHolder state;

	private static String tag;

	private static final String[] encryptedStrings;

	private static final String[] decryptedStrings;

	// Unpacks the encrypted string table.
	static {
		String[] table = new String[16];
		int index = 0;
		String packed = "";
		int length = ""
				.length();
		char chunk = '*';
		int pos = -1;
		setTag("");
		outer: while (true) {
			int seed = 73;
			pos++;
			String piece = packed.substring(pos, pos + chunk);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int spareMode = mode;
				char[] chars = piece.toCharArray();
				int charCount = chars.length;
				int cursor = 0;
				int limit = charCount;
				char[] buffer = chars;
				int xorSeed = seed;
				int done;
				if (charCount <= 1) {
					done = 0;
				} else {
					done = 1;
				}
				while (true) {
					if (done != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int seedCopy = xorSeed;
						limit = limitCopy;
						if (limitCopy <= cursor) {
							String decoded = new String(buffer).intern();
							int spareLimit = limit;
							switch (currentMode) {
								case 0:
									table[index++] = decoded;
									if ((pos += chunk) < length) {
										chunk = packed.charAt(pos);
										break;
									}
									encryptedStrings = table;
									decryptedStrings = new String[16];
									sequence = new AtomicInteger(0);
									break outer;
								default:
									table[index++] = decoded;
									if ((pos += chunk) < length) {
										chunk = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									length = ""
											.length();
									chunk = '\u000f';
									pos = -1;
									break;
							}
							seed = 39;
							pos++;
							piece = packed.substring(pos, pos + chunk);
							mode = 0;
							break;
						}
						done = 0;
						continue;
					}
					int seedValue = xorSeed;
					char[] target = buffer;
					int position = cursor;
					while (true) {
						char[] targetRef = target;
						int slot = position;
						int seedArg = seedValue;
						char ch = target[position];
						int mask;
						switch (cursor % 7) {
							case 0:
								mask = 84;
								break;
							case 1:
								mask = 70;
								break;
							case 2:
								mask = 118;
								break;
							case 3:
								mask = 94;
								break;
							case 4:
								mask = 65;
								break;
							case 5:
								mask = 3;
								break;
							default:
								mask = 63;
								break;
						}
						targetRef[slot] = (char) (ch ^ (seedArg ^ mask));
						cursor++;
						if (xorSeed != 0) {
							done = 1;
							break;
						}
						seedValue = xorSeed;
						target = buffer;
						position = xorSeed;
					}
				}
			}
		}
	}

	EventLogger() {
		try {
			long key = 37612756015149L;
			Object[] noArgs = ReflectionHelper.emptyArgs();
			Method clock = ReflectionHelper.findMethod(1865761844706042753L, key);
			long time;
			try {
				time = (Long) clock.invoke(null, noArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			sessionKey = time;
			Object source = ReflectionHelper.findField(1956931675645830401L, key).get(null);
			Object[] sourceArgs = ReflectionHelper.emptyArgs();
			Method versionMethod = ReflectionHelper.findMethod(1956863007349709807L, key);
			int version;
			try {
				version = (Integer) versionMethod.invoke(source, sourceArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			systemVersion = version;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	protected void logEvent(VarargEventId eventId, List events, long key) {
		try {
			Object[] callArgs = ReflectionHelper.args(key ^ 0x626465a7cf98L, (Runnable) () -> eventId.log(events));
			Method runner = ReflectionHelper.findMethod(-7848422717545662861L, key);
			try {
				runner.invoke(null, callArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@NotNull
	protected Result rebuild(long key) {
		try {
			long addKey = key ^ 0x3f8a7a70a73L;
			try {
				Result data = new Result();
				Object[] versionArgs = ReflectionHelper.args(addKey,
						ReflectionHelper.findField(-573125167181275812L, key).get(null),
						Integer.valueOf(ReflectionHelper.findField(-574132189266720466L, key).getInt(this)));
				Method addVersion = ReflectionHelper.findMethod(-574190217335531276L, key);
				Object withVersion;
				try {
					withVersion = addVersion.invoke(data, versionArgs);
				} catch (InvocationTargetException ex) {
					throw ex.getTargetException();
				}
				EventField durationField = (EventField) ReflectionHelper.findField(-573164251818920245L, key).get(null);
				Object[] clockArgs = ReflectionHelper.emptyArgs();
				Method clock = ReflectionHelper.findMethod(-376090663169851230L, key);
				long now;
				try {
					now = (Long) clock.invoke(null, clockArgs);
				} catch (InvocationTargetException ex) {
					throw ex.getTargetException();
				}
				Object[] durationArgs = ReflectionHelper.args(addKey, durationField,
						Long.valueOf(now - ReflectionHelper.findField(-573953148115945209L, key).getLong(this)));
				Method addDuration = ReflectionHelper.findMethod(-574190217335531276L, key);
				Result result;
				try {
					result = (Result) addDuration.invoke(withVersion, durationArgs);
				} catch (InvocationTargetException ex) {
					throw ex.getTargetException();
				}
				if (key >= 0L && result == null) {
					Object[] errorArgs = ReflectionHelper.args(0);
					Method failure = ReflectionHelper.findMethod(-574036265877327490L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
				return result;
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void runPending(long key) {
		try {
			Object[] callArgs = ReflectionHelper.args(key ^ 0xd34f45c3a21L);
			Method pending = ReflectionHelper.findMethod(3245440872800830664L, key);
			try {
				pending.invoke(null, callArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void reportModes(boolean first, boolean second, long key, boolean third) {
		try {
			long dataKey = key ^ 0x132bb06bd70fL;
			long addKey = key ^ 0x10d317ccdd7cL;
			long buildKey = key ^ 0x3f1e9bc69f5L;
			long logKey = key ^ 0x1f99bb35bd5fL;
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(3388560326752290127L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] firstArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(3388503943369053921L, key).get(null),
					Boolean.valueOf(first));
			Method addFirst = ReflectionHelper.findMethod(3388679588302147579L, key);
			Object withFirst;
			try {
				withFirst = addFirst.invoke(data, firstArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] secondArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(3388408686280457725L, key).get(null),
					Boolean.valueOf(second));
			Method addSecond = ReflectionHelper.findMethod(3388679588302147579L, key);
			Object withSecond;
			try {
				withSecond = addSecond.invoke(withFirst, secondArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] thirdArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(3388640456510078078L, key).get(null),
					Boolean.valueOf(third));
			Method addThird = ReflectionHelper.findMethod(3388679588302147579L, key);
			Object withThird;
			try {
				withThird = addThird.invoke(withSecond, thirdArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(3389330725082615076L, key);
			List events;
			try {
				events = (List) buildMethod.invoke(withThird, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(ReflectionHelper.findField(3389284808978096173L, key).get(null), events,
					logKey);
			Method logMethod = ReflectionHelper.findMethod(3389499258917996158L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void setOptions(long key, boolean externalMode, boolean relaxedMode) {
		try {
			long dataKey = key ^ 0x1995b146a822L;
			long addKey = key ^ 0x1a6d16e1a251L;
			long buildKey = key ^ 0x94fe89116d8L;
			long logKey = key ^ 0x1527ba18c272L;
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(5776885872211278434L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] externalArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(5775688627571426186L, key).get(null),
					Boolean.valueOf(externalMode));
			Method addExternal = ReflectionHelper.findMethod(5776438953992302806L, key);
			Object withExternal;
			try {
				withExternal = addExternal.invoke(data, externalArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] relaxedArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(5775592419103650990L, key).get(null),
					Boolean.valueOf(relaxedMode));
			Method addRelaxed = ReflectionHelper.findMethod(5776438953992302806L, key);
			Object withRelaxed;
			try {
				withRelaxed = addRelaxed.invoke(withExternal, relaxedArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(5774838376858432009L, key);
			List events;
			try {
				events = (List) buildMethod.invoke(withRelaxed, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(ReflectionHelper.findField(5775840885828792851L, key).get(null), events,
					logKey);
			Method logMethod = ReflectionHelper.findMethod(5774988150278240595L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void startEvent(long key) {
		try {
			long dataKey = key ^ 0x7e11a693cd63L;
			long buildKey = key ^ 0x6ecbff447399L;
			long logKey = key ^ 0x72a3adcda733L;
			Object eventId = ReflectionHelper.findField(3846797500862693815L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(3849162145660231459L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(3847551191091631944L, key);
			Object built;
			try {
				built = buildMethod.invoke(data, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(3847629495737113618L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void endEvent(long key) {
		try {
			long dataKey = key ^ 0x26809f7c60a6L;
			long buildKey = key ^ 0x365ac6abde5cL;
			long logKey = key ^ 0x2a3294220af6L;
			Object eventId = ReflectionHelper.findField(-7446816055263027566L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-7444555724826676506L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-7448839445571536243L, key);
			Object built;
			try {
				built = buildMethod.invoke(data, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(-7448709463628418601L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void updateFlags(boolean externalMode, boolean relaxedMode, long key) {
		try {
			long dataKey = key ^ 0x2327e8df8e36L;
			long addKey = key ^ 0x20df4f788445L;
			long buildKey = key ^ 0x33fdb10830ccL;
			long logKey = key ^ 0x2f95e381e466L;
			Object eventId = ReflectionHelper.findField(8517500612340167948L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(8520711150927158390L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] externalArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(8517315682008251826L, key).get(null),
					Boolean.valueOf(externalMode));
			Method addExternal = ReflectionHelper.findMethod(8520302718028977858L, key);
			Object withExternal;
			try {
				withExternal = addExternal.invoke(data, externalArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] relaxedArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(8517530546713581317L, key).get(null),
					Boolean.valueOf(relaxedMode));
			Method addRelaxed = ReflectionHelper.findMethod(8520302718028977858L, key);
			Object withRelaxed;
			try {
				withRelaxed = addRelaxed.invoke(withExternal, relaxedArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(8516415034554422301L, key);
			Object built;
			try {
				built = buildMethod.invoke(withRelaxed, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(8516548316659818311L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void recordBoolean(boolean value, long key) {
		try {
			long dataKey = key ^ 0x52580624d125L;
			long addKey = key ^ 0x51a0a183db56L;
			long buildKey = key ^ 0x42825ff36fdfL;
			long logKey = key ^ 0x5eea0d7abb75L;
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(2966980288477021029L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] valueArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(2966784813115822283L, key).get(null),
					Boolean.valueOf(value));
			Method addValue = ReflectionHelper.findMethod(2967101749377288657L, key);
			Object withValue;
			try {
				withValue = addValue.invoke(data, valueArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(2964234033410788110L, key);
			List events;
			try {
				events = (List) buildMethod.invoke(withValue, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(ReflectionHelper.findField(2964489213038032933L, key).get(null), events,
					logKey);
			Method logMethod = ReflectionHelper.findMethod(2964400917443428436L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void beginEvent(@NotNull long key, @NotNull @Nullable Variant variant, @Nullable Context ctx) {
		try {
			long dataKey = key ^ 0xd3c626f5623L;
			long addKey = key ^ 0xec4c5c85c50L;
			long buildKey = key ^ 0x1de63bb8e8d9L;
			long logKey = key ^ 0x18e69313c73L;
			try {
				if (variant == null) {
					Object[] errorArgs = ReflectionHelper.args(1);
					Method failure = ReflectionHelper.findMethod(-5896460738957940899L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
			Object eventId = ReflectionHelper.findField(-5899186885729708486L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-5896747113357130653L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] variantArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-5898463395823705032L, key).get(null),
					variant);
			Method addVariant = ReflectionHelper.findMethod(-5896588266771493161L, key);
			Object withVariant;
			try {
				withVariant = addVariant.invoke(data, variantArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] contextArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-5897483789940677801L, key).get(null),
					ctx);
			Method addContext = ReflectionHelper.findMethod(-5896588266771493161L, key);
			Object withContext;
			try {
				withContext = addContext.invoke(withVariant, contextArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-5898224292417942520L, key);
			Object built;
			try {
				built = buildMethod.invoke(withContext, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(-5898038164785379502L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void setVariant(@NotNull long key, @NotNull Variant target) {
		try {
			long dataKey = key ^ 0x295c094ad9aeL;
			long addKey = key ^ 0x2aa4aeedd3ddL;
			long buildKey = key ^ 0x3986509d6754L;
			long logKey = key ^ 0x25ee0214b3feL;
			try {
				if (target == null) {
					Object[] errorArgs = ReflectionHelper.args(2);
					Method failure = ReflectionHelper.findMethod(2424823716710607056L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
			Object eventId = ReflectionHelper.findField(2426522342695542211L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(2425100293607541742L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] variantArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(2425565164883225525L, key).get(null),
					target);
			Method addVariant = ReflectionHelper.findMethod(2424687391797985626L, key);
			Object withVariant;
			try {
				withVariant = addVariant.invoke(data, variantArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(2425302894576976773L, key);
			Object built;
			try {
				built = buildMethod.invoke(withVariant, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(2425419200804735199L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void configureVariant(@NotNull Variant v, @Nullable long key, @Nullable Context ctx) {
		try {
			long dataKey = key ^ 0x33298f9346e7L;
			long addKey = key ^ 0x30d128344c94L;
			long buildKey = key ^ 0x23f3d644f81dL;
			long logKey = key ^ 0x3f9b84cd2cb7L;
			try {
				if (v == null) {
					Object[] errorArgs = ReflectionHelper.args(3);
					Method failure = ReflectionHelper.findMethod(-4688337203676055655L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
			Object eventId = ReflectionHelper.findField(-4691506459880034318L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-4688610412513078105L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] variantArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-4692666290677697284L, key).get(null),
					v);
			Method addVariant = ReflectionHelper.findMethod(-4688491150906663405L, key);
			Object withVariant;
			try {
				withVariant = addVariant.invoke(data, variantArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] contextArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-4691673664758074477L, key).get(null),
					ctx);
			Method addContext = ReflectionHelper.findMethod(-4688491150906663405L, key);
			Object withContext;
			try {
				withContext = addContext.invoke(withVariant, contextArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-4692343629608035124L, key);
			Object built;
			try {
				built = buildMethod.invoke(withContext, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(-4692245465302214762L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void recordInput(@Nullable FusInputEvent event, @Nullable long key,
			@Nullable @NotNull Context ctx, @NotNull Variant variant) {
		try {
			long dataKey = key ^ 0x1a549513144fL;
			long addKey = key ^ 0x19ac32b41e3cL;
			long buildKey = key ^ 0xa8eccc4aab5L;
			long logKey = key ^ 0x16e69e4d7e1fL;
			try {
				if (variant == null) {
					Object[] errorArgs = ReflectionHelper.args(4);
					Method failure = ReflectionHelper.findMethod(-1421018336105093839L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
			Object eventId = ReflectionHelper.findField(-1419541448107703001L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-1421276185870629361L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] inputArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-1419704775526387945L, key).get(null),
					event);
			Method addInput = ReflectionHelper.findMethod(-1421154656722809669L, key);
			Object withInput;
			try {
				withInput = addInput.invoke(data, inputArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] contextArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-1419765461405769413L, key).get(null),
					ctx);
			Method addContext = ReflectionHelper.findMethod(-1421154656722809669L, key);
			Object withContext;
			try {
				withContext = addContext.invoke(withInput, contextArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] variantArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-1420773935771490732L, key).get(null),
					variant);
			Method addVariant = ReflectionHelper.findMethod(-1421154656722809669L, key);
			Object withVariant;
			try {
				withVariant = addVariant.invoke(withContext, variantArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-1420503974135132572L, key);
			Object built;
			try {
				built = buildMethod.invoke(withVariant, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(-1420354750469569218L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void flushSession(long key) {
		try {
			long callKey = key ^ 0x64cce3f04f3cL;
			EventGroup[] groups = GroupRegistry.groups();
			EventSession session;
			resolved: {
				IllegalStateException failure;
				try {
					session = (EventSession) ReflectionHelper.findField(-9136318984558580441L, key).get(this);
					if (groups == null) {
						break resolved;
					}
					if (session == null) {
						return;
					}
				} catch (IllegalStateException caught) {
					try {
						throw relay(caught);
					} catch (IllegalStateException rethrown) {
						failure = rethrown;
						throw relay(failure);
					}
				}
				try {
					session = (EventSession) ReflectionHelper.findField(-9136318984558580441L, key).get(this);
					break resolved;
				} catch (IllegalStateException caught) {
					failure = caught;
				}
				throw relay(failure);
			}
			Object[] callArgs = ReflectionHelper.args(callKey);
			Method flush = ReflectionHelper.findMethod(-9139027965012659802L, key);
			EventSession target = session;
			try {
				flush.invoke(target, callArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void attachListener(@NotNull Variant variant, @NotNull Context context, @Nullable long key,
			@Nullable String label, @Nullable FusInputEvent input) {
		try {
			long createKey = key ^ 0x3c6571d90d56L;
			long dataKey = key ^ 0x5ec4109b1f5fL;
			long addKey = key ^ 0x5d3cb73c152cL;
			long buildKey = key ^ 0x4e1e494ca1a5L;
			long logKey = key ^ 0x52761bc5750fL;
			GroupRegistry.groups();
			try {
				if (variant == null) {
					Object[] errorArgs = ReflectionHelper.args(5);
					Method failure = ReflectionHelper.findMethod(-1776736252726628831L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
			Object data;
			created: {
				try {
					data = context;
					if (key <= 0L) {
						break created;
					}
					if (data == null) {
						Object[] errorArgs = ReflectionHelper.args(6);
						Method failure = ReflectionHelper.findMethod(-1776736252726628831L, key);
						try {
							failure.invoke(null, errorArgs);
						} catch (InvocationTargetException ex) {
							throw ex.getTargetException();
						}
					}
				} catch (IllegalStateException ex) {
					throw relay(ex);
				}
				EventSession session = new EventSession(this, variant, context, createKey, label, input);
				ReflectionHelper.findField(-1774650726269908147L, key).set(this, session);
				Object[] dataArgs = ReflectionHelper.args(dataKey);
				Method dataMethod = ReflectionHelper.findMethod(-1776995206432977633L, key);
				try {
					data = dataMethod.invoke(this, dataArgs);
				} catch (InvocationTargetException ex) {
					throw ex.getTargetException();
				}
			}
			Object[] contextArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-1775616423213503957L, key).get(null),
					context);
			Method addContext = ReflectionHelper.findMethod(-1776863781546293333L, key);
			Object builder = data;
			Object withContext;
			try {
				withContext = addContext.invoke(builder, contextArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] labelArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-1775292359557276859L, key).get(null),
					label);
			Method addLabel = ReflectionHelper.findMethod(-1776863781546293333L, key);
			Object withLabel;
			try {
				withLabel = addLabel.invoke(withContext, labelArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] inputArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-1775413758599175161L, key).get(null),
					input);
			Method addInput = ReflectionHelper.findMethod(-1776863781546293333L, key);
			Object withInput;
			try {
				withInput = addInput.invoke(withLabel, inputArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] variantArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-1776633552054719164L, key).get(null),
					variant);
			Method addVariant = ReflectionHelper.findMethod(-1776863781546293333L, key);
			Object withVariant;
			try {
				withVariant = addVariant.invoke(withInput, variantArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-1776353694729829004L, key);
			List events;
			try {
				events = (List) buildMethod.invoke(withVariant, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			try {
				Object[] logArgs = ReflectionHelper.args(ReflectionHelper.findField(-1774563956425513751L, key).get(null), events,
						logKey);
				Method logMethod = ReflectionHelper.findMethod(-1776205570560160210L, key);
				try {
					logMethod.invoke(this, logArgs);
				} catch (InvocationTargetException ex) {
					throw ex.getTargetException();
				}
				int level = EventGroup.level();
				if (key >= 0L) {
					if (level == 0) {
						return;
					}
					level = 5;
				}
				GroupRegistry.setGroups(new EventGroup[level]);
				return;
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void detachListener(long key, boolean latest) {
		try {
			long callKey = key ^ 0x3e7131b71d7L;
			EventGroup[] groups = GroupRegistry.groups();
			EventLogger owner;
			cleared: {
				released: {
					IllegalStateException failure;
					try {
						owner = this;
						if (groups == null) {
							break cleared;
						}
						if ((EventSession) ReflectionHelper.findField(-5505572631999455350L, key).get(owner) == null) {
							break released;
						}
					} catch (IllegalStateException caught) {
						try {
							throw relay(caught);
						} catch (IllegalStateException rethrown) {
							failure = rethrown;
							throw relay(failure);
						}
					}
					try {
						Object session = ReflectionHelper.findField(-5505572631999455350L, key).get(this);
						Object[] callArgs = ReflectionHelper.args(latest, callKey);
						Method release = ReflectionHelper.findMethod(-5510337810212846143L, key);
						try {
							release.invoke(session, callArgs);
							break released;
						} catch (InvocationTargetException ex) {
							throw ex.getTargetException();
						}
					} catch (IllegalStateException caught) {
						failure = caught;
					}
					throw relay(failure);
				}
				owner = this;
			}
			ReflectionHelper.findField(-5505572631999455350L, key).set(owner, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void resetState(long key) {
		try {
			long callKey = key ^ 0x140d1fd5d03dL;
			EventGroup[] groups = GroupRegistry.groups();
			StateHolder holder;
			resolved: {
				IllegalStateException failure;
				try {
					holder = (StateHolder) ReflectionHelper.findField(-8057678019548459810L, key).get(this);
					if (groups == null) {
						break resolved;
					}
					if (holder == null) {
						return;
					}
				} catch (IllegalStateException caught) {
					try {
						throw relay(caught);
					} catch (IllegalStateException rethrown) {
						failure = rethrown;
						throw relay(failure);
					}
				}
				try {
					holder = (StateHolder) ReflectionHelper.findField(-8057678019548459810L, key).get(this);
					break resolved;
				} catch (IllegalStateException caught) {
					failure = caught;
				}
				throw relay(failure);
			}
			Object[] callArgs = ReflectionHelper.args(callKey);
			Method reset = ReflectionHelper.findMethod(-8057612827137230644L, key);
			StateHolder target = holder;
			try {
				reset.invoke(target, callArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void applyState(boolean active, long key) {
		try {
			long callKey = key ^ 0x4d538670e29dL;
			EventGroup[] groups = GroupRegistry.groups();
			StateHolder holder;
			resolved: {
				IllegalStateException failure;
				try {
					holder = (StateHolder) ReflectionHelper.findField(-4673014653992737835L, key).get(this);
					if (groups == null) {
						break resolved;
					}
					if (holder == null) {
						return;
					}
				} catch (IllegalStateException caught) {
					try {
						throw relay(caught);
					} catch (IllegalStateException rethrown) {
						failure = rethrown;
						throw relay(failure);
					}
				}
				try {
					holder = (StateHolder) ReflectionHelper.findField(-4673014653992737835L, key).get(this);
					break resolved;
				} catch (IllegalStateException caught) {
					failure = caught;
				}
				throw relay(failure);
			}
			Object[] callArgs = ReflectionHelper.args(active, callKey);
			Method apply = ReflectionHelper.findMethod(-4672880629540394074L, key);
			StateHolder target = holder;
			try {
				apply.invoke(target, callArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void clearState(long key) {
		try {
			long callKey = key ^ 0x23e7c916ce9cL;
			EventGroup[] groups = GroupRegistry.groups();
			StateHolder holder;
			resolved: {
				IllegalStateException failure;
				try {
					holder = (StateHolder) ReflectionHelper.findField(-2381536135890664960L, key).get(this);
					if (groups == null) {
						break resolved;
					}
					if (holder == null) {
						return;
					}
				} catch (IllegalStateException caught) {
					try {
						throw relay(caught);
					} catch (IllegalStateException rethrown) {
						failure = rethrown;
						throw relay(failure);
					}
				}
				try {
					holder = (StateHolder) ReflectionHelper.findField(-2381536135890664960L, key).get(this);
					break resolved;
				} catch (IllegalStateException caught) {
					failure = caught;
				}
				throw relay(failure);
			}
			Object[] callArgs = ReflectionHelper.args(callKey);
			Method clear = ReflectionHelper.findMethod(-2382270535618987879L, key);
			StateHolder target = holder;
			try {
				clear.invoke(target, callArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void createState(long key) {
		try {
			StateHolder holder = new StateHolder(this, key ^ 0x1c06db8a2e52L);
			ReflectionHelper.findField(-3953459424580332079L, key).set(this, holder);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void releaseState(boolean active, long key) {
		try {
			long callKey = key ^ 0x5dd64fc0e4efL;
			EventGroup[] groups = GroupRegistry.groups();
			EventLogger owner;
			cleared: {
				released: {
					IllegalStateException failure;
					try {
						owner = this;
						if (groups == null) {
							break cleared;
						}
						if ((StateHolder) ReflectionHelper.findField(1963326037715437516L, key).get(owner) == null) {
							break released;
						}
					} catch (IllegalStateException caught) {
						try {
							throw relay(caught);
						} catch (IllegalStateException rethrown) {
							failure = rethrown;
							throw relay(failure);
						}
					}
					try {
						Object holder = ReflectionHelper.findField(1963326037715437516L, key).get(this);
						Object[] callArgs = ReflectionHelper.args(active, callKey);
						Method release = ReflectionHelper.findMethod(1962486622243379853L, key);
						try {
							release.invoke(holder, callArgs);
							break released;
						} catch (InvocationTargetException ex) {
							throw ex.getTargetException();
						}
					} catch (IllegalStateException caught) {
						failure = caught;
					}
					throw relay(failure);
				}
				owner = this;
			}
			ReflectionHelper.findField(1963326037715437516L, key).set(owner, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void recordLayout(boolean latest, @NotNull Variant variant, @NotNull Listener listener,
			@Nullable LayoutSpec spec, long key) {
		try {
			long dataKey = key ^ 0x4ee08f91ae40L;
			long addKey = key ^ 0x4d182836a433L;
			long buildKey = key ^ 0x5e3ad64610baL;
			long logKey = key ^ 0x425284cfc410L;
			try {
				if (variant == null) {
					Object[] errorArgs = ReflectionHelper.args(7);
					Method failure = ReflectionHelper.findMethod(6217452305606844222L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
			try {
				if (key >= 0L && listener == null) {
					Object[] errorArgs = ReflectionHelper.args(8);
					Method failure = ReflectionHelper.findMethod(6217452305606844222L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
			Object eventId = ReflectionHelper.findField(6217177979001551414L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(6217721087283117056L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] latestArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(6217570756037947310L, key).get(null),
					Boolean.valueOf(latest));
			Method addLatest = ReflectionHelper.findMethod(6217324746655643316L, key);
			Object withLatest;
			try {
				withLatest = addLatest.invoke(data, latestArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] variantArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(6216991781548350555L, key).get(null),
					variant);
			Method addVariant = ReflectionHelper.findMethod(6217324746655643316L, key);
			Object withVariant;
			try {
				withVariant = addVariant.invoke(withLatest, variantArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] listenerArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(6217034167143544947L, key).get(null),
					listener);
			Method addListener = ReflectionHelper.findMethod(6217324746655643316L, key);
			Object withListener;
			try {
				withListener = addListener.invoke(withVariant, listenerArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] specArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(6217101993524752090L, key).get(null),
					spec);
			Method addSpec = ReflectionHelper.findMethod(6217324746655643316L, key);
			Object withSpec;
			try {
				withSpec = addSpec.invoke(withListener, specArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(6216673504648475755L, key);
			Object built;
			try {
				built = buildMethod.invoke(withSpec, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(6216856812385976113L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void setVariantFlag(long key, @NotNull boolean flag, @NotNull Variant variant) {
		try {
			long dataKey = key ^ 0x22633dbfab7L;
			long addKey = key ^ 0x1de947cf0c4L;
			long buildKey = key ^ 0x12fc6a0c444dL;
			long logKey = key ^ 0xe94388590e7L;
			try {
				if (variant == null) {
					Object[] errorArgs = ReflectionHelper.args(9);
					Method failure = ReflectionHelper.findMethod(198051905189661641L, key);
					try {
						failure.invoke(null, errorArgs);
					} catch (InvocationTargetException ex) {
						throw ex.getTargetException();
					}
				}
			} catch (IllegalStateException ex) {
				throw relay(ex);
			}
			Object eventId = ReflectionHelper.findField(194572607356996387L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(197741275502176503L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] flagArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(197722357101886297L, key).get(null),
					Boolean.valueOf(flag));
			Method addFlag = ReflectionHelper.findMethod(197897989097644611L, key);
			Object withFlag;
			try {
				withFlag = addFlag.invoke(data, flagArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] variantArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(193793119152244908L, key).get(null),
					variant);
			Method addVariant = ReflectionHelper.findMethod(197897989097644611L, key);
			Object withVariant;
			try {
				withVariant = addVariant.invoke(withFlag, variantArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(194010320387039388L, key);
			Object built;
			try {
				built = buildMethod.invoke(withVariant, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(194211770870655942L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void updateListener(boolean latest, Listener listener, long key) {
		try {
			long dataKey = key ^ 0x56a6d40f445eL;
			long addKey = key ^ 0x555e73a84e2dL;
			long buildKey = key ^ 0x467c8dd8faa4L;
			long logKey = key ^ 0x5a14df512e0eL;
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-4875199216077908450L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] latestArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-4875384162864773712L, key).get(null),
					Boolean.valueOf(latest));
			Method addLatest = ReflectionHelper.findMethod(-4875630739129279318L, key);
			Object withLatest;
			try {
				withLatest = addLatest.invoke(data, latestArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] listenerArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-4874777278387563923L, key).get(null),
					listener);
			Method addListener = ReflectionHelper.findMethod(-4875630739129279318L, key);
			Result withListener;
			try {
				withListener = (Result) addListener.invoke(withLatest, listenerArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Result result = withListener;
			Object eventId = ReflectionHelper.findField(-4874460647773103802L, key).get(null);
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-4875120366680711563L, key);
			Object built;
			try {
				built = buildMethod.invoke(result, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(-4874955197951683281L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void registerListener(boolean latest, long key, @Nullable Listener listener,
			@Nullable Context ctx) {
		try {
			long dataKey = key ^ 0x5ced5d49a746L;
			long addKey = key ^ 0x5f15faeead35L;
			long buildKey = key ^ 0x4c37049e19bcL;
			long logKey = key ^ 0x505f5617cd16L;
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(6867948127529153798L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] latestArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(6867758142477280936L, key).get(null),
					Boolean.valueOf(latest));
			Method addLatest = ReflectionHelper.findMethod(6867512137451814834L, key);
			Object withLatest;
			try {
				withLatest = addLatest.invoke(data, latestArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] listenerArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(6863843925343777141L, key).get(null),
					listener);
			Method addListener = ReflectionHelper.findMethod(6867512137451814834L, key);
			Object withListener;
			try {
				withListener = addListener.invoke(withLatest, listenerArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] contextArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(6864255954122232370L, key).get(null),
					ctx);
			Method addContext = ReflectionHelper.findMethod(6867512137451814834L, key);
			Result withContext;
			try {
				withContext = (Result) addContext.invoke(withListener, contextArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Result result = withContext;
			Object eventId = ReflectionHelper.findField(6864305485753353566L, key).get(null);
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(6863518339310796141L, key);
			Object built;
			try {
				built = buildMethod.invoke(result, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(6863666534060111415L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void finishEvent(long key) {
		try {
			long dataKey = key ^ 0x33db193919efL;
			long buildKey = key ^ 0x230140eea715L;
			long logKey = key ^ 0x3f69126773bfL;
			Object eventId = ReflectionHelper.findField(-2165845977686402275L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-2168846775176164433L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-2168075684292918332L, key);
			Object built;
			try {
				built = buildMethod.invoke(data, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(-2167978069223864162L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void cancelEvent(long key) {
		try {
			long dataKey = key ^ 0x5737d37614bbL;
			long buildKey = key ^ 0x47ed8aa1aa41L;
			long logKey = key ^ 0x5b85d8287eebL;
			Object eventId = ReflectionHelper.findField(-1394635733303235759L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-1390818757117442309L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-1387928602443510128L, key);
			Object built;
			try {
				built = buildMethod.invoke(data, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(-1387760135176452662L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void skipEvent(long key) {
		try {
			long dataKey = key ^ 0x3a79f0663ceL;
			long buildKey = key ^ 0x137dc6d1dd34L;
			long logKey = key ^ 0xf159458099eL;
			Object eventId = ReflectionHelper.findField(-7219037215335718931L, key).get(null);
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-7221657079757344370L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-7221448496645113371L, key);
			Object built;
			try {
				built = buildMethod.invoke(data, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(eventId, built, logKey);
			Method logMethod = ReflectionHelper.findMethod(-7221245946935610689L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void configureListener(ConsentView consent, long key) {
		try {
			long dataKey = key ^ 0x2bff70a8ed1dL;
			long addKey = key ^ 0x2807d70fe76eL;
			long buildKey = key ^ 0x3b25297f53e7L;
			long logKey = key ^ 0x274d7bf6874dL;
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(1519029727532056413L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] consentArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(1521560464826554496L, key).get(null),
					consent);
			Method addConsent = ReflectionHelper.findMethod(1519185275104720361L, key);
			Object withConsent;
			try {
				withConsent = addConsent.invoke(data, consentArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(1520926407996143414L, key);
			List events;
			try {
				events = (List) buildMethod.invoke(withConsent, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(ReflectionHelper.findField(1521176826345350643L, key).get(null), events,
					logKey);
			Method logMethod = ReflectionHelper.findMethod(1521041617681841260L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void setContext(@Nullable Context context, long key) {
		try {
			long dataKey = key ^ 0x50ba520e7318L;
			long addKey = key ^ 0x5342f5a9796bL;
			long buildKey = key ^ 0x40600bd9cde2L;
			long logKey = key ^ 0x5c0859501948L;
			Object[] dataArgs = ReflectionHelper.args(dataKey);
			Method dataMethod = ReflectionHelper.findMethod(-8425717891518111400L, key);
			Object data;
			try {
				data = dataMethod.invoke(this, dataArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] contextArgs = ReflectionHelper.args(addKey, ReflectionHelper.findField(-8422663435378555284L, key).get(null),
					context);
			Method addContext = ReflectionHelper.findMethod(-8426162677361382420L, key);
			Object withContext;
			try {
				withContext = addContext.invoke(data, contextArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] buildArgs = ReflectionHelper.args(buildKey);
			Method buildMethod = ReflectionHelper.findMethod(-8422274703976535757L, key);
			List events;
			try {
				events = (List) buildMethod.invoke(withContext, buildArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			Object[] logArgs = ReflectionHelper.args(ReflectionHelper.findField(-8423775933558490470L, key).get(null), events,
					logKey);
			Method logMethod = ReflectionHelper.findMethod(-8422109466528030103L, key);
			try {
				logMethod.invoke(this, logArgs);
				return;
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Builds and throws the error for a failed check: codes 1 to 9 give an
	// IllegalArgumentException, any other code an IllegalStateException.
	private static void throwFormattedError(int code) {
		long key = 24575514138388L;
		EventGroup[] groups = GroupRegistry.groups();
		String format;
		formatChosen: {
			try {
				switch (code) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						break;
					default:
						format = decodeString(-288747210 - -17454, -288747210 - -11140, (int) key);
						break formatChosen;
				}
			} catch (IllegalStateException firstError) {
				throw relay(firstError);
			}
			format = decodeString(-288747210 - -17455, -288747210 - -18053, (int) key);
		}
		int size;
		sizeChosen: {
			IllegalStateException firstError;
			try {
				size = code;
				if (groups == null) {
					break sizeChosen;
				}
				switch (size) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						size = 3;
						break sizeChosen;
					default:
						break;
				}
			} catch (IllegalStateException secondError) {
				try {
					throw relay(secondError);
				} catch (IllegalStateException thirdError) {
					firstError = thirdError;
					throw relay(firstError);
				}
			}
			try {
				size = 2;
				break sizeChosen;
			} catch (IllegalStateException secondError) {
				firstError = secondError;
			}
			throw relay(firstError);
		}
		Object[] formatArgs;
		argZero: {
			IllegalStateException firstError;
			caseEight: {
				IllegalStateException secondError;
				sixFailed: {
					caseSix: {
						IllegalStateException thirdError;
						twoThreeFailed: {
							caseTwoThree: {
								IllegalStateException fourthError;
								oneFourFailed: {
									caseOneFour: {
										IllegalStateException fifthError;
										defaultFailed: {
											try {
												formatArgs = new Object[size];
												if (groups == null) {
													break argZero;
												}
												switch (code) {
													case 1:
													case 4:
													case 5:
													case 7:
													case 9:
														break caseOneFour;
													case 2:
													case 3:
														break caseTwoThree;
													case 6:
														break caseSix;
													case 8:
														break caseEight;
													default:
														break;
												}
											} catch (IllegalStateException sixthError) {
												try {
													throw relay(sixthError);
												} catch (IllegalStateException seventhError) {
													fifthError = seventhError;
													break defaultFailed;
												}
											}
											try {
												try {
													formatArgs[0] = decodeString(-288747210 - -17456, 288747210 - 20303, (int) key);
													if (groups == null) {
														break caseOneFour;
													}
													break argZero;
												} catch (IllegalStateException sixthError) {
													fifthError = sixthError;
												}
											} catch (IllegalStateException sixthError) {
												fourthError = sixthError;
												break oneFourFailed;
											}
										}
										try {
											throw relay(fifthError);
										} catch (IllegalStateException sixthError) {
											fourthError = sixthError;
											break oneFourFailed;
										}
									}
									try {
										try {
											formatArgs[0] = decodeString(-288747210 - -17457, -288747210 - -7101, (int) key);
											if (groups == null) {
												break caseTwoThree;
											}
											break argZero;
										} catch (IllegalStateException fifthError) {
											fourthError = fifthError;
										}
									} catch (IllegalStateException fifthError) {
										thirdError = fifthError;
										break twoThreeFailed;
									}
								}
								try {
									throw relay(fourthError);
								} catch (IllegalStateException fifthError) {
									thirdError = fifthError;
									break twoThreeFailed;
								}
							}
							try {
								try {
									formatArgs[0] = decodeString(-288747210 - -17450, -288747210 - -17040, (int) key);
									if (groups == null) {
										break caseSix;
									}
									break argZero;
								} catch (IllegalStateException fourthError) {
									thirdError = fourthError;
								}
							} catch (IllegalStateException fourthError) {
								secondError = fourthError;
								break sixFailed;
							}
						}
						try {
							throw relay(thirdError);
						} catch (IllegalStateException fourthError) {
							secondError = fourthError;
							break sixFailed;
						}
					}
					try {
						try {
							formatArgs[0] = decodeString(-288747210 - -17451, -288747210 - -15679, (int) key);
							if (groups == null) {
								break caseEight;
							}
							break argZero;
						} catch (IllegalStateException thirdError) {
							secondError = thirdError;
						}
					} catch (IllegalStateException thirdError) {
						firstError = thirdError;
						throw relay(firstError);
					}
				}
				try {
					throw relay(secondError);
				} catch (IllegalStateException thirdError) {
					firstError = thirdError;
					throw relay(firstError);
				}
			}
			try {
				formatArgs[0] = decodeString(-288747210 - -17452, -288747210 - 722, (int) key);
				break argZero;
			} catch (IllegalStateException secondError) {
				firstError = secondError;
			}
			throw relay(firstError);
		}
		argOne: {
			IllegalStateException firstError;
			try {
				switch (code) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						break;
					default:
						formatArgs[1] = decodeString(-288747210 - -17453, -288747210 - -8266, (int) key);
						if (groups == null) {
							break;
						}
						break argOne;
				}
			} catch (IllegalStateException secondError) {
				try {
					throw relay(secondError);
				} catch (IllegalStateException thirdError) {
					firstError = thirdError;
					throw relay(firstError);
				}
			}
			try {
				formatArgs[1] = decodeString(-288747210 - -17462, -288747210 - -4799, (int) key);
				break argOne;
			} catch (IllegalStateException secondError) {
				firstError = secondError;
			}
			throw relay(firstError);
		}
		argTwo: {
			IllegalStateException firstError;
			caseNine: {
				IllegalStateException secondError;
				sevenEightFailed: {
					caseSevenEight: {
						IllegalStateException thirdError;
						fiveSixFailed: {
							caseFiveSix: {
								IllegalStateException fourthError;
								fourFailed: {
									caseFour: {
										IllegalStateException fifthError;
										threeFailed: {
											caseThree: {
												IllegalStateException sixthError;
												twoFailed: {
													caseTwo: {
														IllegalStateException seventhError;
														oneFailed: {
															try {
																switch (code) {
																	case 1:
																		break;
																	case 2:
																		break caseTwo;
																	case 3:
																		break caseThree;
																	case 4:
																		break caseFour;
																	case 5:
																	case 6:
																		break caseFiveSix;
																	case 7:
																	case 8:
																		break caseSevenEight;
																	case 9:
																		break caseNine;
																	default:
																		if (groups == null) {
																			break;
																		}
																		break argTwo;
																}
															} catch (IllegalStateException eighthError) {
																try {
																	throw relay(eighthError);
																} catch (IllegalStateException ninthError) {
																	seventhError = ninthError;
																	break oneFailed;
																}
															}
															try {
																try {
																	formatArgs[2] = decodeString(-288747210 - -17463, -288747210 - -15337,
																			(int) key);
																	if (groups == null) {
																		break caseTwo;
																	}
																	break argTwo;
																} catch (IllegalStateException eighthError) {
																	seventhError = eighthError;
																}
															} catch (IllegalStateException eighthError) {
																sixthError = eighthError;
																break twoFailed;
															}
														}
														try {
															throw relay(seventhError);
														} catch (IllegalStateException eighthError) {
															sixthError = eighthError;
															break twoFailed;
														}
													}
													try {
														try {
															formatArgs[2] = decodeString(-288747210 - -17464, 288747210 - 2957, (int) key);
															if (groups == null) {
																break caseThree;
															}
															break argTwo;
														} catch (IllegalStateException seventhError) {
															sixthError = seventhError;
														}
													} catch (IllegalStateException seventhError) {
														fifthError = seventhError;
														break threeFailed;
													}
												}
												try {
													throw relay(sixthError);
												} catch (IllegalStateException seventhError) {
													fifthError = seventhError;
													break threeFailed;
												}
											}
											try {
												try {
													formatArgs[2] = decodeString(-288747210 - -17465, 288747210 - 9220, (int) key);
													if (groups == null) {
														break caseFour;
													}
													break argTwo;
												} catch (IllegalStateException sixthError) {
													fifthError = sixthError;
												}
											} catch (IllegalStateException sixthError) {
												fourthError = sixthError;
												break fourFailed;
											}
										}
										try {
											throw relay(fifthError);
										} catch (IllegalStateException sixthError) {
											fourthError = sixthError;
											break fourFailed;
										}
									}
									try {
										try {
											formatArgs[2] = decodeString(-288747210 - -17458, 288747210 + 1944, (int) key);
											if (groups == null) {
												break caseFiveSix;
											}
											break argTwo;
										} catch (IllegalStateException fifthError) {
											fourthError = fifthError;
										}
									} catch (IllegalStateException fifthError) {
										thirdError = fifthError;
										break fiveSixFailed;
									}
								}
								try {
									throw relay(fourthError);
								} catch (IllegalStateException fifthError) {
									thirdError = fifthError;
									break fiveSixFailed;
								}
							}
							try {
								try {
									formatArgs[2] = decodeString(-288747210 - -17459, 288747210 + 4202, (int) key);
									if (groups == null) {
										break caseSevenEight;
									}
									break argTwo;
								} catch (IllegalStateException fourthError) {
									thirdError = fourthError;
								}
							} catch (IllegalStateException fourthError) {
								secondError = fourthError;
								break sevenEightFailed;
							}
						}
						try {
							throw relay(thirdError);
						} catch (IllegalStateException fourthError) {
							secondError = fourthError;
							break sevenEightFailed;
						}
					}
					try {
						try {
							formatArgs[2] = decodeString(-288747210 - -17460, -288747210 - -19960, (int) key);
							if (groups == null) {
								break caseNine;
							}
							break argTwo;
						} catch (IllegalStateException thirdError) {
							secondError = thirdError;
						}
					} catch (IllegalStateException thirdError) {
						firstError = thirdError;
						throw relay(firstError);
					}
				}
				try {
					throw relay(secondError);
				} catch (IllegalStateException thirdError) {
					firstError = thirdError;
					throw relay(firstError);
				}
			}
			try {
				formatArgs[2] = decodeString(-288747210 - -17461, 288747210 - 13097, (int) key);
				break argTwo;
			} catch (IllegalStateException secondError) {
				firstError = secondError;
			}
			throw relay(firstError);
		}
		RuntimeException exception;
		exceptionBuilt: {
			String message;
			try {
				message = String.format(format, formatArgs);
				switch (code) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						break;
					default:
						exception = new IllegalStateException(message);
						break exceptionBuilt;
				}
			} catch (IllegalStateException firstError) {
				throw relay(firstError);
			}
			exception = new IllegalArgumentException(message);
		}
		throw exception;
	}

	public static void setTag(String value) {
		tag = value;
	}

	public static String getTag() {
		return tag;
	}

	private static IllegalStateException relay(IllegalStateException ex) {
		return ex;
	}

	// Decrypts an entry of the string table once and caches it.
	private static String decodeString(int id, int salt, int key) {
		int slot = (id ^ key ^ 0x270) & 0xffff;
		if (decryptedStrings[slot] == null) {
			char[] chars = encryptedStrings[slot].toCharArray();
			int shift;
			switch (chars[0] & 0xff) {
				case 0:
					shift = 204;
					break;
				case 1:
					shift = 252;
					break;
				case 2:
					shift = 253;
					break;
				case 3:
					shift = 38;
					break;
				case 4:
					shift = 8;
					break;
				case 5:
					shift = 224;
					break;
				case 6:
					shift = 232;
					break;
				case 7:
					shift = 208;
					break;
				case 8:
					shift = 10;
					break;
				case 9:
					shift = 221;
					break;
				case 10:
					shift = 213;
					break;
				case 11:
					shift = 149;
					break;
				case 12:
					shift = 65;
					break;
				case 13:
					shift = 159;
					break;
				case 14:
					shift = 20;
					break;
				case 15:
					shift = 167;
					break;
				case 16:
					shift = 170;
					break;
				case 17:
					shift = 166;
					break;
				case 18:
					shift = 93;
					break;
				case 19:
					shift = 220;
					break;
				case 20:
					shift = 100;
					break;
				case 21:
					shift = 105;
					break;
				case 22:
					shift = 1;
					break;
				case 23:
					shift = 143;
					break;
				case 24:
					shift = 19;
					break;
				case 25:
					shift = 26;
					break;
				case 26:
					shift = 103;
					break;
				case 27:
					shift = 35;
					break;
				case 28:
					shift = 205;
					break;
				case 29:
					shift = 5;
					break;
				case 30:
					shift = 184;
					break;
				case 31:
					shift = 162;
					break;
				case 32:
					shift = 6;
					break;
				case 33:
					shift = 13;
					break;
				case 34:
					shift = 183;
					break;
				case 35:
					shift = 197;
					break;
				case 36:
					shift = 129;
					break;
				case 37:
					shift = 239;
					break;
				case 38:
					shift = 156;
					break;
				case 39:
					shift = 245;
					break;
				case 40:
					shift = 88;
					break;
				case 41:
					shift = 119;
					break;
				case 42:
					shift = 41;
					break;
				case 43:
					shift = 222;
					break;
				case 44:
					shift = 92;
					break;
				case 45:
					shift = 219;
					break;
				case 46:
					shift = 144;
					break;
				case 47:
					shift = 212;
					break;
				case 48:
					shift = 193;
					break;
				case 49:
					shift = 116;
					break;
				case 50:
					shift = 74;
					break;
				case 51:
					shift = 48;
					break;
				case 52:
					shift = 9;
					break;
				case 53:
					shift = 194;
					break;
				case 54:
					shift = 254;
					break;
				case 55:
					shift = 80;
					break;
				case 56:
					shift = 54;
					break;
				case 57:
					shift = 185;
					break;
				case 58:
					shift = 18;
					break;
				case 59:
					shift = 0;
					break;
				case 60:
					shift = 207;
					break;
				case 61:
					shift = 120;
					break;
				case 62:
					shift = 53;
					break;
				case 63:
					shift = 115;
					break;
				case 64:
					shift = 132;
					break;
				case 65:
					shift = 11;
					break;
				case 66:
					shift = 66;
					break;
				case 67:
					shift = 174;
					break;
				case 68:
					shift = 138;
					break;
				case 69:
					shift = 215;
					break;
				case 70:
					shift = 196;
					break;
				case 71:
					shift = 161;
					break;
				case 72:
					shift = 176;
					break;
				case 73:
					shift = 200;
					break;
				case 74:
					shift = 87;
					break;
				case 75:
					shift = 191;
					break;
				case 76:
					shift = 82;
					break;
				case 77:
					shift = 30;
					break;
				case 78:
					shift = 51;
					break;
				case 79:
					shift = 142;
					break;
				case 80:
					shift = 137;
					break;
				case 81:
					shift = 160;
					break;
				case 82:
					shift = 146;
					break;
				case 83:
					shift = 57;
					break;
				case 84:
					shift = 151;
					break;
				case 85:
					shift = 91;
					break;
				case 86:
					shift = 130;
					break;
				case 87:
					shift = 122;
					break;
				case 88:
					shift = 172;
					break;
				case 89:
					shift = 238;
					break;
				case 90:
					shift = 231;
					break;
				case 91:
					shift = 153;
					break;
				case 92:
					shift = 236;
					break;
				case 93:
					shift = 227;
					break;
				case 94:
					shift = 164;
					break;
				case 95:
					shift = 56;
					break;
				case 96:
					shift = 135;
					break;
				case 97:
					shift = 195;
					break;
				case 98:
					shift = 171;
					break;
				case 99:
					shift = 139;
					break;
				case 100:
					shift = 202;
					break;
				case 101:
					shift = 25;
					break;
				case 102:
					shift = 223;
					break;
				case 103:
					shift = 60;
					break;
				case 104:
					shift = 188;
					break;
				case 105:
					shift = 29;
					break;
				case 106:
					shift = 21;
					break;
				case 107:
					shift = 216;
					break;
				case 108:
					shift = 246;
					break;
				case 109:
					shift = 50;
					break;
				case 110:
					shift = 136;
					break;
				case 111:
					shift = 201;
					break;
				case 112:
					shift = 158;
					break;
				case 113:
					shift = 16;
					break;
				case 114:
					shift = 209;
					break;
				case 115:
					shift = 40;
					break;
				case 116:
					shift = 47;
					break;
				case 117:
					shift = 248;
					break;
				case 118:
					shift = 218;
					break;
				case 119:
					shift = 63;
					break;
				case 120:
					shift = 241;
					break;
				case 121:
					shift = 118;
					break;
				case 122:
					shift = 237;
					break;
				case 123:
					shift = 150;
					break;
				case 124:
					shift = 214;
					break;
				case 125:
					shift = 68;
					break;
				case 126:
					shift = 148;
					break;
				case 127:
					shift = 203;
					break;
				case 128:
					shift = 84;
					break;
				case 129:
					shift = 111;
					break;
				case 130:
					shift = 140;
					break;
				case 131:
					shift = 45;
					break;
				case 132:
					shift = 225;
					break;
				case 133:
					shift = 34;
					break;
				case 134:
					shift = 243;
					break;
				case 135:
					shift = 36;
					break;
				case 136:
					shift = 163;
					break;
				case 137:
					shift = 147;
					break;
				case 138:
					shift = 104;
					break;
				case 139:
					shift = 94;
					break;
				case 140:
					shift = 52;
					break;
				case 141:
					shift = 2;
					break;
				case 142:
					shift = 249;
					break;
				case 143:
					shift = 121;
					break;
				case 144:
					shift = 15;
					break;
				case 145:
					shift = 7;
					break;
				case 146:
					shift = 31;
					break;
				case 147:
					shift = 255;
					break;
				case 148:
					shift = 134;
					break;
				case 149:
					shift = 168;
					break;
				case 150:
					shift = 226;
					break;
				case 151:
					shift = 126;
					break;
				case 152:
					shift = 46;
					break;
				case 153:
					shift = 24;
					break;
				case 154:
					shift = 233;
					break;
				case 155:
					shift = 141;
					break;
				case 156:
					shift = 64;
					break;
				case 157:
					shift = 44;
					break;
				case 158:
					shift = 244;
					break;
				case 159:
					shift = 58;
					break;
				case 160:
					shift = 127;
					break;
				case 161:
					shift = 81;
					break;
				case 162:
					shift = 155;
					break;
				case 163:
					shift = 112;
					break;
				case 164:
					shift = 179;
					break;
				case 165:
					shift = 33;
					break;
				case 166:
					shift = 128;
					break;
				case 167:
					shift = 165;
					break;
				case 168:
					shift = 117;
					break;
				case 169:
					shift = 69;
					break;
				case 170:
					shift = 108;
					break;
				case 171:
					shift = 125;
					break;
				case 172:
					shift = 17;
					break;
				case 173:
					shift = 85;
					break;
				case 174:
					shift = 178;
					break;
				case 175:
					shift = 97;
					break;
				case 176:
					shift = 99;
					break;
				case 177:
					shift = 251;
					break;
				case 178:
					shift = 67;
					break;
				case 179:
					shift = 186;
					break;
				case 180:
					shift = 190;
					break;
				case 181:
					shift = 206;
					break;
				case 182:
					shift = 145;
					break;
				case 183:
					shift = 101;
					break;
				case 184:
					shift = 32;
					break;
				case 185:
					shift = 199;
					break;
				case 186:
					shift = 154;
					break;
				case 187:
					shift = 90;
					break;
				case 188:
					shift = 198;
					break;
				case 189:
					shift = 3;
					break;
				case 190:
					shift = 235;
					break;
				case 191:
					shift = 157;
					break;
				case 192:
					shift = 210;
					break;
				case 193:
					shift = 78;
					break;
				case 194:
					shift = 96;
					break;
				case 195:
					shift = 4;
					break;
				case 196:
					shift = 189;
					break;
				case 197:
					shift = 106;
					break;
				case 198:
					shift = 229;
					break;
				case 199:
					shift = 12;
					break;
				case 200:
					shift = 181;
					break;
				case 201:
					shift = 169;
					break;
				case 202:
					shift = 113;
					break;
				case 203:
					shift = 79;
					break;
				case 204:
					shift = 187;
					break;
				case 205:
					shift = 152;
					break;
				case 206:
					shift = 98;
					break;
				case 207:
					shift = 27;
					break;
				case 208:
					shift = 211;
					break;
				case 209:
					shift = 95;
					break;
				case 210:
					shift = 182;
					break;
				case 211:
					shift = 77;
					break;
				case 212:
					shift = 131;
					break;
				case 213:
					shift = 73;
					break;
				case 214:
					shift = 86;
					break;
				case 215:
					shift = 55;
					break;
				case 216:
					shift = 192;
					break;
				case 217:
					shift = 62;
					break;
				case 218:
					shift = 230;
					break;
				case 219:
					shift = 242;
					break;
				case 220:
					shift = 180;
					break;
				case 221:
					shift = 217;
					break;
				case 222:
					shift = 28;
					break;
				case 223:
					shift = 71;
					break;
				case 224:
					shift = 228;
					break;
				case 225:
					shift = 133;
					break;
				case 226:
					shift = 70;
					break;
				case 227:
					shift = 177;
					break;
				case 228:
					shift = 61;
					break;
				case 229:
					shift = 175;
					break;
				case 230:
					shift = 234;
					break;
				case 231:
					shift = 124;
					break;
				case 232:
					shift = 14;
					break;
				case 233:
					shift = 250;
					break;
				case 234:
					shift = 89;
					break;
				case 235:
					shift = 72;
					break;
				case 236:
					shift = 75;
					break;
				case 237:
					shift = 37;
					break;
				case 238:
					shift = 173;
					break;
				case 239:
					shift = 247;
					break;
				case 240:
					shift = 76;
					break;
				case 241:
					shift = 107;
					break;
				case 242:
					shift = 240;
					break;
				case 243:
					shift = 110;
					break;
				case 244:
					shift = 83;
					break;
				case 245:
					shift = 43;
					break;
				case 246:
					shift = 22;
					break;
				case 247:
					shift = 49;
					break;
				case 248:
					shift = 39;
					break;
				case 249:
					shift = 59;
					break;
				case 250:
					shift = 109;
					break;
				case 251:
					shift = 123;
					break;
				case 252:
					shift = 114;
					break;
				case 253:
					shift = 102;
					break;
				case 254:
					shift = 23;
					break;
				default:
					shift = 42;
					break;
			}
			int offset = shift;
			int mixed;
			int evenKey = ((mixed = salt ^ key) & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((mixed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				int parity = pos % 2;
				int at = pos;
				char ch = chars[at];
				if (parity == 0) {
					chars[at] = (char) (ch ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[at] = (char) (ch ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			decryptedStrings[slot] = new String(chars).intern();
		}
		return decryptedStrings[slot];
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
