// Stand-in for the Tencent XG push SDK, which no registry serves: a notification was shown. The
// app reads nothing from it.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
