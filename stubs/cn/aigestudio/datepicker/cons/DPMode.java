// Stand-in for AigeStudio DatePicker's cn.aigestudio.datepicker.cons.DPMode (the library is not served).
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE, MULTIPLE, NONE
}
