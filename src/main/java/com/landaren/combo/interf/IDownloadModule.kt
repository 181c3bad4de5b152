/*
 * Marker interface with no members; it declares no methods at all.
 */
package com.landaren.combo.interf

interface IDownloadModule
