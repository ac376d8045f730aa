/*
 * Sets up the shared UpdateAppUtils instance to download the APK named by fileName, puts the
 * version into the dialog title, and then starts the update prompt.
 */
package see.rfid.antifake.core

import android.content.Context
import model.UpdateConfig
import update.UpdateAppUtils

fun update(context: Context, version:String, fileName:String){
    UpdateAppUtils
        .getInstance()
        .apkUrl("https://download.example:9000/api/RFID/DownloadByFileName?fileName=$fileName") // 更新文件地址
        .updateTitle("发现新版本 $version") // 更新显示标题
        .updateContent("示例防伪APP更新") // 更新显示文本内容
        .updateConfig(
            UpdateConfig(
                isDownloadOnly = true,
            )
        ) // 更新配置
        .update()
}
