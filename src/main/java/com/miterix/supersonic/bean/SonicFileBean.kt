package com.miterix.supersonic.bean

/**
 * Extension data of a file code (SoundDataSmg.ext), filled by Gson. No field of it is read.
 */
class SonicFileBean
