// Stand-in for the game SDK's payment request, handed to pay.
package cn.uc.gamesdk.info;

public class PaymentInfo {
	private int amount;
	private String customInfo;
	private int serverId;
	private String roleId;
	private String roleName;
	private String grade;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	@Override
	public String toString() {
		return "amount=" + amount + " customInfo=" + customInfo + " serverId=" + serverId + " roleId=" + roleId
				+ " roleName=" + roleName + " grade=" + grade;
	}
}
